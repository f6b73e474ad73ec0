/*
 * Shows the signed-in user's name, email, profile picture and favourite fish, and lets the user
 * edit them, change the password or log out. The user is read from EntityCacheSession in onCreate
 * and fills the views in onCreateView. Each edit is sent as a Volley request, and a shared
 * progress dialog is shown while it runs. Each result listener dismisses that dialog and then
 * shows a message or replaces the user field. Picture and fish choices come back through
 * onActivityResult. onPause dismisses the dialog and cancels requests tagged with
 * BaseRequest.class. The host activity must implement OnChangePasswordListener, which onAttach
 * checks.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.InitialActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.ImagePickerDialog;
import com.zalvitro.fragment.listener.OnChangePasswordListener;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.EditFavouriteFishRequest;
import com.zalvitro.request.EditProfilePictureRequest;
import com.zalvitro.request.EditUserRequest;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.ZalvitroButton;
import com.facebook.Session;

import java.io.File;

public class AccountSettingsFragment extends Fragment implements OnClickListener,
        OnFocusChangeListener, Listener<User>, ErrorListener {

    /**
     * Intent extra key that onClick sets to true on the favourite fish picker intent.
     */
    private static final String TAG_FOLLOWLESS_FRAGMENT = "followless";

    private static final int BASE_REQUEST_CODE = 3000;
    /**
     * Request code 3013 (3000 + 13). It must not equal any ImagePickerDialog request code, or the
     * switch in onActivityResult could not tell the results apart.
     */
    private static final int REQUEST_PICK_FAVOURITE_FISH = BASE_REQUEST_CODE + 13;

    private NetworkImageView photo;
    private EditText name;
    private EditText email;
    private ZalvitroButton favouriteFishButton;

    /**
     * Non-null only while a request is in progress. hideDialog dismisses it and sets it back to
     * null, and onActivityResult treats null as nothing pending.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until onCreateOptionsMenu runs. The item starts hidden and onFocusChange shows it.
     */
    private MenuItem save;
    /**
     * Loaded in onCreate and replaced by picture and fish responses. onCreateView reads it, so it
     * must be set before the view is built.
     */
    private User user;

    /**
     * Handles responses to EditProfilePictureRequest for an upload or a removal.
     */
    private final Listener<UserProfile> userEditListener = new Listener<UserProfile>() {

        @Override
        public void onResponse(UserProfile response) {
            // The field and thumbnail are updated before the dialog is dismissed, so the new photo
            // starts loading at once.
            updateUserProfilePicture(response.getUser());
            hideDialog();
            // The toast appears only when the returned user still has a picture, so a removal
            // shows none.
            if (!TextUtils.isEmpty(response.getUser().getProfilePicture())) {
                Toast.makeText(getActivity(), getString(R.string.profile_picture_changed),
                        Toast.LENGTH_SHORT).show();
            }

            // The camera temp file is deleted only on success. After an error it stays on disk.
            File file = getImageTmpFile();
            if (file != null && file.exists())
                file.delete();
        }
    };

    /**
     * Shows the server's message if the error has one, otherwise the generic picture error string.
     */
    private final ErrorListener userEditErrorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideDialog();
            if (error.getMessage() != null) {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                        error.getMessage());
            } else {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                        R.string.profile_picture_error);
            }
        }
    };

    private final Listener<User> userFavouriteFishEditListener = new Listener<User>() {

        @Override
        public void onResponse(User response) {
            hideDialog();
            user = response;
            // The cached user field is replaced with the server's copy. The button text and
            // toast change only if that user has a named favourite fish.
            if (!TextUtils.isEmpty(user.getFavouriteFish() == null ? "" : user.getFavouriteFish()
                    .getName())) {
                favouriteFishButton.setText(getString(R.string.account_settings_favourite_fish_pattern,
                        user.getFavouriteFish().getName()));
                Toast.makeText(getActivity(), getString(R.string.profile_favourite_fish_changed),
                        Toast.LENGTH_SHORT).show();
            }
        };
    };

    private final ErrorListener userFavouriteFishEditErrorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideDialog();
            if (error.getMessage() != null) {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                        error.getMessage());
            } else {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                        R.string.profile_favourite_fish_error);
            }
        }
    };

    /**
     * Empty public constructor, which the platform needs to recreate the fragment.
     */
    public AccountSettingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onClick later casts the activity to this interface, so a host that does not implement it
        // is rejected here.
        if (!(activity instanceof OnChangePasswordListener))
            throw new IllegalArgumentException("Activity must implement "
                    + OnChangePasswordListener.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and the save item would never
        // exist.
        setHasOptionsMenu(true);
        user = EntityCacheSession.getCurrentUser(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling tagged requests means their listeners are not delivered after pause, so no
        // dialog or view update happens off screen.
        hideDialog();
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);
        photo = (NetworkImageView) view.findViewById(R.id.account_setting_photo);
        name = (EditText) view.findViewById(R.id.account_setting_name);
        email = (EditText) view.findViewById(R.id.account_setting_email);
        view.findViewById(R.id.account_setting_photo_container).setOnClickListener(this);
        view.findViewById(R.id.account_setting_pswd_change).setOnClickListener(this);
        view.findViewById(R.id.account_setting_log_out).setOnClickListener(this);
        favouriteFishButton = (ZalvitroButton) view
                .findViewById(R.id.account_setting_favourive_fish);
        favouriteFishButton.setOnClickListener(this);
        // Falls back to "Not selected" when there is no fish or its name is empty.
        favouriteFishButton
                .setText(getString(
                        R.string.account_settings_favourite_fish_pattern,
                        user.getFavouriteFish() == null ? "Not selected" : TextUtils.isEmpty(user
                                .getFavouriteFish().getName()) ? "Not selected" : user
                                .getFavouriteFish().getName()));

        // Focus moving in or out of either field reveals the save action.
        name.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);

        photo.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        // The default drawable is shown until the thumbnail loads.
        photo.setImageUrl(user.getThumbnail(), VolleyHelper.getImageLoader(getActivity()));

        name.setText(user.getName());
        email.setText(user.getEmail());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.account_menu, menu);
        save = menu.findItem(R.id.action_account_save);
        save.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_account_save:

                String tmpName = name.getText().toString();
                String tmpEmail = email.getText().toString();

                // The name is checked before the email, so only the first empty field is reported.
                // Every branch sets handled to true, so the item counts as consumed.
                if (TextUtils.isEmpty(tmpName)) {

                    DialogHelper
                            .showErrorDialog(getActivity(), getFragmentManager(),
                                    R.string.account_setting_empty_name_msg);
                    handled = true;

                } else if (TextUtils.isEmpty(tmpEmail)) {

                    DialogHelper
                            .showErrorDialog(getActivity(), getFragmentManager(),
                                    R.string.account_setting_empty_email_msg);
                    handled = true;

                } else {

                    showProgressDialog();
                    // The fragment itself is both listeners, so the result reaches
                    // onResponse(User) or onErrorResponse below.
                    EditUserRequest request = new EditUserRequest(getActivity(), tmpName, tmpEmail,
                            this, this);
                    VolleyHelper.getQueue(getActivity()).add(request);

                    handled = true;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Only the fish branch sets intent. The other branches act directly, so nothing is started
        // for them.
        Intent intent = null;
        int request = -1;

        switch (v.getId()) {
            case R.id.account_setting_photo_container:
                showPickerDialog();
                break;

            case R.id.account_setting_pswd_change:
                ((OnChangePasswordListener) getActivity()).onChangePasswordSelected();
                break;

            case R.id.account_setting_favourive_fish:
                intent = PickerActivity.getLaunchIntent(getActivity(), FishFragment.class, null,
                        getString(R.string.add_catch_pick_fish_ab_title));
                intent.putExtra(TAG_FOLLOWLESS_FRAGMENT, true);
                request = REQUEST_PICK_FAVOURITE_FISH;
                break;

            case R.id.account_setting_log_out:
                // logout starts InitialActivity on a cleared task, and finish then closes this
                // activity.
                logout(getActivity());
                getActivity().finish();
                break;

            default:
                break;
        }

        if (intent != null)
            startActivityForResult(intent, request);

    }

    /**
     * Static so that any Context can log out. It clears the saved session and sets the access
     * token to -1L/null. It also closes an open Facebook session and wipes its tokens. Then it
     * starts InitialActivity with flags that clear the existing task. FLAG_ACTIVITY_NEW_TASK also
     * lets a non-activity context start it.
     */
    public static void logout(Context context) {
        SharedPreferenceHelper.saveSession(context, null);
        SharedPreferenceHelper.saveAccessToken(context, -1L, null);

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened())
            session.closeAndClearTokenInformation();

        Intent i = new Intent(context, InitialActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivity(i);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or camera capture returns without sending anything.
        if (resultCode != Activity.RESULT_OK)
            return;

        EditProfilePictureRequest request = null;
        switch (requestCode) {
            case ImagePickerDialog.REQUEST_TAKE_PHOTO:
                // The camera writes to the temp path that showPickerDialog handed to the dialog.
                // The picture is sent only if that file exists.
                File file = getImageTmpFile();
                if (file != null && file.exists())
                    request = new EditProfilePictureRequest(getActivity(), Uri.fromFile(file),
                            userEditListener, userEditErrorListener);
                break;
            case ImagePickerDialog.REQUEST_PICK_PHOTO:
                request = new EditProfilePictureRequest(getActivity(), data.getData(),
                        userEditListener, userEditErrorListener);
                break;
            case ImagePickerDialog.REQUEST_REMOVE_PHOTO:
                // Sends REMOVE_URI instead of an image, and the same listeners handle the reply.
                request = new EditProfilePictureRequest(getActivity(),
                        EditProfilePictureRequest.REMOVE_URI, userEditListener, userEditErrorListener);
                break;
            case REQUEST_PICK_FAVOURITE_FISH:
                // The picked fish is read from the "picker_result" extra.
                Fish fish = data.getParcelableExtra("picker_result");
                EditFavouriteFishRequest requestFish = new EditFavouriteFishRequest(getActivity(),
                        fish, userFavouriteFishEditListener, userFavouriteFishEditErrorListener);

                // The fish request is queued here. requestFish is separate from request, so the
                // check below does not send it again.
                showProgressDialog();
                VolleyHelper.getQueue(getActivity()).add(requestFish);
                break;
        }

        // A picture request is sent only when no progress dialog exists.
        if (request != null && progressDialog == null) {
            showProgressDialog();
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    /**
     * Always returns the same path in the app's external pictures directory, or null when external
     * storage is unavailable. The path is used for capture, upload and deletion.
     */
    private File getImageTmpFile() {
        File file = null;
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null)
            file = new File(dir, "profile_picture.jpg");
        return file;
    }

    private void showPickerDialog() {
        // hasPicture is true when the user's profile picture string is non-empty.
        boolean hasPicture = !TextUtils.isEmpty(user.getProfilePicture());
        ImagePickerDialog dialog = ImagePickerDialog.newInstance(getImageTmpFile(),
                user.getProfilePicture(), hasPicture);
        // This fragment is set as the target fragment, with code 0.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "ImagePickerDialog");
    }

    private void showProgressDialog() {
        // An existing dialog is reused. A new one cannot be dismissed by touching outside it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The parameter hides the field, so this.user is needed to store it.
     */
    private void updateUserProfilePicture(User user) {
        this.user = user;
        String thumb = user.getThumbnail();
        photo.setImageUrl(thumb, VolleyHelper.getImageLoader(getActivity()));
    }

    /**
     * Error handler for EditUserRequest. It falls back to the account setting error string when
     * there is no message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideDialog();
        if (error.getMessage() != null) {
            DialogHelper
                    .showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
        } else {
            DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                    R.string.account_setting_error);
        }
    }

    @Override
    public void onResponse(User response) {
        hideDialog();
        // Success is reported through the same error dialog helper, using the done string.
        DialogHelper.showErrorDialog(getActivity(), getFragmentManager(),
                R.string.account_setting_done);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The null check covers focus events that arrive before the options menu exists.
        if (save != null)
            save.setVisible(true);

    }
}
