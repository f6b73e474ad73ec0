/*
 * Shows one user's profile: counts, up to five recent catches, personal bests and profile picture.
 * The user comes from the fragment arguments, and a UserProfileRequest fills the views through
 * profileLoadedListener. On the owner's own profile, tapping the photo opens ImagePickerDialog,
 * whose result comes back through onActivityResult as an EditProfilePictureRequest. On other
 * profiles, a follow checkbox in the options menu updates counts at once and rolls them back if
 * FollowUserRequest fails. onResume redraws from the cached profile, or reloads it when a record
 * catch was removed, and onPause cancels requests and dismisses the progress dialog.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.adapter.CatchesListAdapter;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.entity.UserRecords;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.ImagePickerDialog;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.fragment.listener.OnUserInfoSelectedListener;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.EditProfilePictureRequest;
import com.zalvitro.request.FollowUserRequest;
import com.zalvitro.request.UserProfileRequest;
import com.zalvitro.span.TypefaceCustomSpan;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.ZalvitroTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own click events and checkbox changes, and gets image taps from the catch rows'
 * adapter so it can forward them to the host activity.
 */
public class ProfileFragment extends Fragment implements OnClickListener, OnImageSelectedListener, OnCheckedChangeListener {

    /**
     * The fragment argument holding the user whose profile is shown.
     */
    public static final String ARG_USER = "user";

    /**
     * Caps the catch rows drawn on the profile; with 8 catches only the first 5 rows are inflated,
     * and the more button leads to the full list.
     */
    private static final int DISPLAY_CATCHES_MAX_COUNT = 5;

    /**
     * Holds the empty view and the more button permanently; addUserCatches removes every other
     * child and inserts fresh catch rows before the current last child.
     */
    private LinearLayout catches;

    private TextView userName;

    private TextView userCatches;

    private TextView userFollowers;

    private TextView userFollowing;

    private TextView userSpotsCreated;

    private TextView userSpotsFollowing;

    private NetworkImageView userPhoto;

    /**
     * Non-null only while a picture edit is pending; onActivityResult sends no new request while
     * it is set, and hideDialog clears it.
     */
    private ProgressDialog progressDialog;

    private ViewGroup catchesEmptyView;

    private ProgressBar catchesEmptyProgress;

    private TextView catchesEmptyText;

    private Button catchesMore;

    /**
     * Hidden by resetUi and made visible by profileLoadedListener when there are catches;
     * showPersonalBests looks up the views it contains by id.
     */
    private ViewStub userBestsContainer;

    private CheckBox favCheckBox;

    /**
     * Stays null until the first successful load, so onResume and updateUi do nothing before then.
     */
    private UserProfile userProfile;

    /**
     * Set while a FollowUserRequest is in flight; checkbox changes made meanwhile send no second
     * request.
     */
    private boolean followingRequestRunning;

    /**
     * Starts as the argument user and is replaced by updateUserProfilePicture with each user
     * returned by the server, so later follow and picture actions use the newest copy.
     */
    private User selectedUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement these listener interfaces, because click handlers cast
        // getActivity() to them.
        if (!(activity instanceof OnCatchSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnCatchSelectedListener.class.getSimpleName());
        }
        if (!(activity instanceof OnUserInfoSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnUserInfoSelectedListener.class.getSimpleName());
        }
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }

        Bundle arguments = getArguments();
        // Read in onAttach so selectedUser is set before onCreate builds the profile request; the
        // arguments come from newInstance.
        selectedUser = arguments.getParcelable(ARG_USER);
    }

    /**
     * Returns a new instance of this fragment for the given user.
     */
    public static ProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu run and the follow action is
        // shown.
        setHasOptionsMenu(true);

        // The profile load starts once per fragment instance; its listeners fill the views when
        // the response arrives.
        UserProfileRequest userProfileRequest = new UserProfileRequest(selectedUser.getId(), getActivity(),
                profileLoadedListener, profileLoadedErrorListener);
        VolleyHelper.getQueue(getActivity()).add(userProfileRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem checkBoxItem = menu.findItem(R.id.action_follow);

        // favCheckBox is only assigned here, so updateUi depends on the menu having been prepared.
        favCheckBox = (CheckBox) checkBoxItem.getActionView();
        favCheckBox.setClickable(true);
        favCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        favCheckBox.setTextColor(Color.WHITE);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        Drawable unwrappedButtonDrawable = getResources().getDrawable(R.drawable.favorite_toggle_btn);
        Drawable buttonDrawable = new InsetDrawable(unwrappedButtonDrawable, padding);
        favCheckBox.setButtonDrawable(buttonDrawable);
        // State and label are set before the listener is attached, so the first display does not
        // send a follow request.
        favCheckBox.setChecked(selectedUser.isFollowing());
        favCheckBox.setText(selectedUser.isFollowing() ? R.string.profile_following_action : R.string.profile_follow_action);
        favCheckBox.setOnCheckedChangeListener(this);

        User currentUser = EntityCacheSession.getCurrentUser(getActivity());
        // Users cannot follow themselves; the item is hidden when the cached current user has the
        // same id.
        if (currentUser.getId() == selectedUser.getId()) {
            checkBoxItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userProfile != null) {

            // Refreshes the cached catches. If EntityCacheSession reports the biggest or heaviest
            // record catch as removed, the records are out of date, so the screen returns to its
            // loading state and the profile is fetched again. Otherwise the stored profile is
            // simply redrawn.
            EntityCacheSession.invalidateFishCatches(userProfile.getUserCatches().getCatches());
            FishCatch biggest = userProfile.getRecords().getBiggest();
            FishCatch heaviest = userProfile.getRecords().getHeaviest();
            if (EntityCacheSession.isRemoved(biggest) || EntityCacheSession.isRemoved(heaviest)) {

                resetUi();
                UserProfileRequest userProfileRequest = new UserProfileRequest(selectedUser.getId(), getActivity(),
                        profileLoadedListener, profileLoadedErrorListener);
                VolleyHelper.getQueue(getActivity()).add(userProfileRequest);
            } else {
                updateUi();
            }
        }
    }

    /**
     * Redraws every section from the stored profile and the current selectedUser; it also runs
     * after each follow response, so the new counts and checkbox label appear.
     */
    private void updateUi() {
        if (userProfile != null) {
            addUserCatches(userProfile.getUserCatches().getCatches(), selectedUser);
            if (userProfile.getUserCatches().getCatches().size() != 0) {
                showPersonalBests(userProfile.getRecords());
            }
            setUserInfo(userProfile.getUser());
            setUserSpotsInfo(userProfile.getUser());
            updateUserProfilePicture(selectedUser);
            // The listener is detached while the state is set in code, so setChecked does not
            // reach onCheckedChanged and start another follow request.
            favCheckBox.setOnCheckedChangeListener(null);
            favCheckBox.setChecked(selectedUser.isFollowing());
            favCheckBox.setText(selectedUser.isFollowing() ? R.string.profile_following_action : R.string.profile_follow_action);
            favCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged with BaseRequest.class and dismisses any progress dialog
        // while the screen is not in front.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        hideDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds all views once. Both spot rows send clicks here; resetUi then shows the loading
        // placeholders.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        catches = (LinearLayout) rootView.findViewById(R.id.profile_catches_list);

        userName = (TextView) rootView.findViewById(R.id.profile_user_name);

        userCatches = (TextView) rootView.findViewById(R.id.profile_user_catches);

        userFollowers = (TextView) rootView.findViewById(R.id.profile_user_followers);

        userFollowing = (TextView) rootView.findViewById(R.id.profile_user_following);

        userPhoto = (NetworkImageView) rootView.findViewById(R.id.profile_user_photo);

        userSpotsCreated = (TextView) rootView.findViewById(R.id.profile_user_spots_created_count);

        userSpotsFollowing = (TextView) rootView.findViewById(R.id.profile_user_spots_following_count);

        catchesEmptyView = (ViewGroup) rootView.findViewById(R.id.profile_catches_empty);

        catchesEmptyText = (TextView) rootView.findViewById(R.id.profile_catches_empty_text);

        catchesEmptyProgress = (ProgressBar) rootView.findViewById(R.id.profile_catches_empty_progress);

        catchesMore = (Button) rootView.findViewById(R.id.profile_catches_more);

        userBestsContainer = (ViewStub) rootView.findViewById(R.id.profile_user_bests_container);

        rootView.findViewById(R.id.profile_user_spots_created).setOnClickListener(this);
        rootView.findViewById(R.id.profile_user_spots_following).setOnClickListener(this);

        resetUi();

        AdHelper.initAd(rootView, R.id.adContainer);

        return rootView;
    }

    /**
     * Returns the screen to its loading state: the name comes from the argument user, counts are
     * blank, bests are hidden and the catch list shows the spinner with loading text. Click
     * listeners are set again, so it can run both on creation and before a reload.
     */
    private void resetUi() {
        userPhoto.setOnClickListener(this);
        userCatches.setOnClickListener(this);
        userFollowers.setOnClickListener(this);
        userFollowing.setOnClickListener(this);
        catchesMore.setOnClickListener(this);

        userName.setText(selectedUser.getName());
        userBestsContainer.setVisibility(View.GONE);

        setUserInfo(null);
        setUserSpotsInfo(null);
        updateUserProfilePicture(selectedUser);
        addUserCatches(null, selectedUser);


    }

    /**
     * Stores the profile for onResume and updateUi, then fills the picture, counts and catches.
     * Personal bests are shown only when there is at least one catch.
     */
    private final Response.Listener<UserProfile> profileLoadedListener = new Response.Listener<UserProfile>() {

        @Override
        public void onResponse(UserProfile userProfile) {
            ProfileFragment.this.userProfile = userProfile;
            // This also replaces selectedUser with the server's user, so the following flag and
            // counts in later actions come from this response.
            updateUserProfilePicture(userProfile.getUser());

            List<FishCatch> catches = userProfile.getUserCatches().getCatches();
            User user = userProfile.getUser();
            UserRecords records = userProfile.getRecords();

            setUserInfo(user);
            setUserSpotsInfo(user);
            addUserCatches(catches, user);

            if (catches.size() != 0) {
                userBestsContainer.setVisibility(View.VISIBLE);
                showPersonalBests(records);
            }
         }

    };

    /**
     * On failure the spinner stops and the empty text says there are no catches; the counts stay
     * blank.
     */
    private final Response.ErrorListener profileLoadedErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            catchesEmptyProgress.setVisibility(View.GONE);
            catchesEmptyText.setText(R.string.profile_no_catches);
        }
    };

    /**
     * A null user leaves a single space as each count, giving the blank placeholder during
     * loading. Each count is put into its pattern string and styled by getUserProfileColoredText.
     */
    private void setUserInfo(User user) {
        String userCatchesCount = " ";
        String userFollowersCount = " ";
        String userFollowingCount = " ";
        if (user != null) {
            userCatchesCount = String.valueOf(user.getCatchesCount());
            userFollowersCount = String.valueOf(user.getFollowersCount());
            userFollowingCount = String.valueOf(user.getFollowingCount());
        }

        String userCatchesValue = getString(R.string.profile_catches_pattern, userCatchesCount);
        userCatches.setText(getUserProfileColoredText(userCatchesValue));

        String userFollowersValue = getString(R.string.profile_followers_pattern, userFollowersCount);
        userFollowers.setText(getUserProfileColoredText(userFollowersValue));

        String userFollowingValue = getString(R.string.profile_following_pattern, userFollowingCount);
        userFollowing.setText(getUserProfileColoredText(userFollowingValue));
    }

    /**
     * Spot counts are shown as plain text, with the same single-space placeholder for a null user.
     */
    private void setUserSpotsInfo(User user) {
        String userSpotsCreatedCount = " ";
        String userSpotsFollowingCount = " ";
        if (user != null) {
            userSpotsCreatedCount = String.valueOf(user.getSpotsCreatedCount());
            userSpotsFollowingCount = String.valueOf(user.getSpotsFollowingCount());
        }
        userSpotsCreated.setText(userSpotsCreatedCount);
        userSpotsFollowing.setText(userSpotsFollowingCount);
    }

    /**
     * Splits the text at its first newline. The part before it gets the medium typeface; the
     * newline and the rest get light gray, the bold typeface and 75% size. For "A\nB" (length 3),
     * first is 1 and last is 3, so [0,1) is regular and [1,3) is the small gray part. The pattern
     * strings must contain a newline, because setSpan rejects the -1 that indexOf returns without
     * one.
     */
    private SpannableString getUserProfileColoredText(String userProfileValue) {
        final SpannableString result = new SpannableString(userProfileValue);
        final int color = getResources().getColor(R.color.light_gray);
        final int first = result.toString().indexOf("\n");
        final int last = result.length();

        Typeface tf = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(), "FuturaCondensedMedium", Typeface.NORMAL);
        Typeface tfBold = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(), "BlueHighway", Typeface.BOLD);

        result.setSpan(new TypefaceCustomSpan(tf), 0, first, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(color), first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new TypefaceCustomSpan(tfBold), first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        result.setSpan(new RelativeSizeSpan(0.75f), first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * on click operation
     *
     *
     * @param v view source
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id. On the viewer's own profile, the photo opens the picture picker;
        // on other profiles it opens the full image. Count and spot rows ask the host to open the
        // matching list.
        switch (v.getId()) {
            case R.id.profile_user_photo:

                User user = EntityCacheSession.getCurrentUser(getActivity());
                if (selectedUser.getId() == user.getId()) {
                    showPickerDialog();
                    return;
                }
                openImageFromView(v);
                break;
            case R.id.profile_user_catches:
                ((OnUserInfoSelectedListener) getActivity()).onShowCatchesSelected(selectedUser);
                break;
            case R.id.profile_user_followers:
                ((OnUserInfoSelectedListener) getActivity()).onShowFollowersSelected(selectedUser);
                break;
            case R.id.profile_user_following:
                ((OnUserInfoSelectedListener) getActivity()).onShowUserFollowingSelected(selectedUser);
                break;
            case R.id.profile_catches_more:
                ((OnCatchSelectedListener) getActivity()).onShowUserCatches(selectedUser);
                break;
            case R.id.profile_user_spots_created:
                ((OnSpotSelectedListener) getActivity()).onShowUserSpots(selectedUser, true, false);
                break;
            case R.id.profile_user_spots_following:
                ((OnSpotSelectedListener) getActivity()).onShowUserSpots(selectedUser, false, true);
                break;
            // Other views, such as the personal-best images, carry a full image URL in their tag
            // and open it here.
            default:
                openImageFromView(v);
                break;
        }
    }

    /**
     * One fixed file in the app's external pictures directory. It is the camera output for
     * ImagePickerDialog, is read again in onActivityResult, and is deleted after a successful
     * upload. It is null when getExternalFilesDir returns null.
     */
    private File getImageTmpFile() {
        File filePath = null;
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            filePath = new File(dir, "profile_picture.jpg");
        }
        return filePath;
    }

    private void showPickerDialog() {
        // Tells the dialog whether a picture already exists, so removal is only offered when there
        // is one.
        final boolean userProfilePictureExist = !TextUtils.isEmpty(selectedUser.getProfilePicture());
        final ImagePickerDialog fragment = ImagePickerDialog.newInstance(getImageTmpFile(), selectedUser.getProfilePicture(), userProfilePictureExist);
        // With this fragment as target, the dialog's result and request code arrive in
        // onActivityResult.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "ImagePickerDialog");
    }

    private void openImageFromView(View v) {
        // The tag holds the full-size image URL; a view with no tag or an empty one is ignored.
        String imageUrl = (String) v.getTag();
        if (!TextUtils.isEmpty(imageUrl)) {
            ((OnImageSelectedListener) getActivity()).onImageSelected(imageUrl);
        }
    }

    /**
     * Removes every row except the empty view and the more button, then shows one of three states.
     * A null list shows the loading spinner and text. An empty list shows the no-catches text.
     * Otherwise it fills the list with up to DISPLAY_CATCHES_MAX_COUNT rows.
     */
    private void addUserCatches(List<FishCatch> fishCatches, User user) {
        List<View> oldElements = new ArrayList<View>();
        for (int i = 0; i < catches.getChildCount(); i++) {
            oldElements.add(catches.getChildAt(i));
        }
        oldElements.remove(catchesEmptyView);
        oldElements.remove(catchesMore);
        for (View oldElement : oldElements) {
            catches.removeView(oldElement);
        }

        if (fishCatches == null) {
            catchesEmptyProgress.setVisibility(View.VISIBLE);
            catchesEmptyView.setVisibility(View.VISIBLE);
            catchesEmptyText.setVisibility(View.VISIBLE);
            catchesEmptyText.setText(R.string.loading);
            catchesMore.setVisibility(View.GONE);
        } else if (fishCatches.size() == 0) {
            catchesEmptyProgress.setVisibility(View.GONE);
            catchesEmptyText.setText(R.string.profile_no_catches);
        } else {
            catchesEmptyView.setVisibility(View.GONE);
            catchesMore.setVisibility(View.VISIBLE);

            CatchesListAdapter adapter = new CatchesListAdapter(getActivity());
            adapter.setOnImageSelectedListener(this);
            for (FishCatch fishCatch : fishCatches) {
                // Each catch is given the profile's user before it reaches the adapter, so the
                // rows can show the owner.
                fishCatch.setUser(user);
                adapter.add(fishCatch);
            }

            // Takes the smaller of the cap and the adapter count; with 3 catches, 3 rows are
            // built, and with 9 catches, 5 rows.
            int itemsCount = DISPLAY_CATCHES_MAX_COUNT < adapter.getCount() ? DISPLAY_CATCHES_MAX_COUNT : adapter.getCount();

            for (int i = 0; i < itemsCount; ++i) {
                View item = adapter.getView(i, null, catches);
                // Only the first row gets the top background.
                int bg = (i == 0) ? R.drawable.bg_profile_detailed_item_top : R.drawable.bg_profile_detailed_item;

                final FishCatch fishCatch = adapter.getItem(i);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnCatchSelectedListener) getActivity()).onCatchSelected(fishCatch);
                    }
                });

                item.setClickable(true);
                item.setBackgroundResource(bg);
                // Inserting before the last child keeps the rows above the container's last view.
                catches.addView(item, catches.getChildCount() - 1);
            }
        }
    }

    /**
     * Fills the biggest and heaviest catch cards inside the bests container, which must be
     * inflated and attached to getView(). Length is shown in meters and weight in kilograms, using
     * the format patterns from resources.
     */
    private void showPersonalBests(UserRecords records) {
        ImageLoader imageLoader = VolleyHelper.getImageLoader(getActivity());

        final DecimalFormat weightFormat = new DecimalFormat(getResources().getString(R.string.weight_format));
        final DecimalFormat lengthFormat = new DecimalFormat(getResources().getString(R.string.length_format));

        View rootView = getView();

        NetworkImageView biggestImg = (NetworkImageView) rootView.findViewById(R.id.profile_user_bests_biggest_img);
        NetworkImageView heaviestImg = (NetworkImageView) rootView.findViewById(R.id.profile_user_bests_heaviest_img);

        TextView biggestName = (TextView) rootView.findViewById(R.id.profile_user_bests_biggest_name);
        TextView heaviestName = (TextView) rootView.findViewById(R.id.profile_user_bests_heaviest_name);

        TextView biggestValue = (TextView) rootView.findViewById(R.id.profile_user_bests_biggest_value);
        TextView heaviestValue = (TextView) rootView.findViewById(R.id.profile_user_bests_heaviest_value);

        final FishCatch biggest = records.getBiggest();
        biggestImg.setImageUrl(biggest.getThumbnail(), imageLoader);
        // The full image URL goes into the tag, so a tap on the thumbnail reaches onClick's
        // default case and opens it.
        biggestImg.setTag(biggest.getImage());
        biggestImg.setOnClickListener(this);
        biggestName.setText(biggest.getFish().getNewName());
        biggestValue.setText(lengthFormat.format(biggest.getLengthInMeters()));
        // A tap elsewhere on the card opens the record catch itself.
        getView().findViewById(R.id.profile_user_bests_biggest).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCatchSelectedListener) getActivity()).onCatchSelected(biggest);
            }
        });


        final FishCatch heaviest = records.getHeaviest();
        heaviestImg.setImageUrl(heaviest.getThumbnail(), imageLoader);
        heaviestImg.setTag(heaviest.getImage());
        heaviestImg.setOnClickListener(this);
        heaviestName.setText(heaviest.getFish().getNewName());
        heaviestValue.setText(weightFormat.format(heaviest.getWeightInKg()));
        getView().findViewById(R.id.profile_user_bests_heaviest).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCatchSelectedListener) getActivity()).onCatchSelected(heaviest);
            }
        });
    }

    @Override
    public void onImageSelected(String imageUrl) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(imageUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK and turns the request code into a Uri. A taken photo needs the
        // temp file to exist, a picked photo uses the returned data Uri, and removal uses
        // REMOVE_URI. The request is sent only when no edit is already pending, which the non-null
        // progressDialog marks.
        if (resultCode == Activity.RESULT_OK) {
            EditProfilePictureRequest request = null;
            Uri uri;
            switch (requestCode) {
                case ImagePickerDialog.REQUEST_TAKE_PHOTO:
                    File filePath = getImageTmpFile();
                    if (filePath != null && filePath.exists()) {
                        uri = Uri.fromFile(filePath);
                        request = new EditProfilePictureRequest(getActivity(), uri, userEditListener, userEditErrorListener);
                    }
                    break;
                case ImagePickerDialog.REQUEST_PICK_PHOTO:
                    uri = data.getData();
                    request = new EditProfilePictureRequest(getActivity(), uri, userEditListener, userEditErrorListener);
                    break;
                case ImagePickerDialog.REQUEST_REMOVE_PHOTO:
                    uri = EditProfilePictureRequest.REMOVE_URI;
                    request = new EditProfilePictureRequest(getActivity(), uri, userEditListener, userEditErrorListener);
                    break;
                default:
                    break;
            }

            if (request != null && progressDialog == null) {
                showProgressDialog();
                VolleyHelper.getQueue(getActivity()).add(request);
            }
        }
    }

    private final Response.Listener<UserProfile> userEditListener = new Response.Listener<UserProfile>() {
        @Override
        public void onResponse(UserProfile response) {
            // Shows the new picture and replaces selectedUser. The toast appears only when a
            // picture URL remains, so a removal ends without it.
            updateUserProfilePicture(response.getUser());
            hideDialog();

            if (!TextUtils.isEmpty(response.getUser().getProfilePicture())) {
                Toast.makeText(getActivity(), getString(R.string.profile_picture_changed), Toast.LENGTH_SHORT).show();
            }

            // The camera temp file is no longer needed once the upload has succeeded.
            File file = getImageTmpFile();

            if (file != null && file.exists()) {
                file.delete();
            }
        }
    };

    private void updateUserProfilePicture(User user) {
        // Each call replaces selectedUser, which keeps the photo, its tag and the follow state on
        // the same user object.
        selectedUser = user;

        String photo = user.getThumbnail();
        String image = user.getProfilePicture();
        // The thumbnail is shown, the full picture goes into the tag for onClick, and the
        // placeholder is set as the default image.
        userPhoto.setImageUrl(photo, VolleyHelper.getImageLoader(getActivity()));
        userPhoto.setTag(image);
        userPhoto.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        userPhoto.setOnClickListener(this);
    }

    private final Response.ErrorListener userEditErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Uses the error's own message when there is one, and a fixed picture-error text
            // otherwise.
            hideDialog();
            if (error.getMessage() != null) {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
            } else {
                DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), R.string.profile_picture_error);
            }
        }
    };

    private void showProgressDialog() {
        // Created on first use and not cancelable by outside touches; hideDialog sets it back to
        // null, so the next show builds a new one.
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

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {
        // Applies the change at once and reverts it if the request fails. For example, checking
        // with 10 followers sends the request, sets following, shows 11 followers and adds 1 to
        // the current user's following count. On error the followers return to 10, the flag flips
        // back and the following count loses 1 again. Success only clears the guard and redraws.
        if (!followingRequestRunning && selectedUser != null) {
            followingRequestRunning = true;
            Response.Listener<Void> listener = new Response.Listener<Void>() {
                @Override
                public void onResponse(Void result) {
                    followingRequestRunning = false;
                    updateUi();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    followingRequestRunning = false;
                    // Flipping the flag undoes the optimistic setFollowing(checked) made after the
                    // request was queued.
                    selectedUser.setFollowing(!selectedUser.isFollowing());
                    selectedUser.setFollowersCount(selectedUser.getFollowersCount() - (checked ? 1 : -1));
                    User user = EntityCacheSession.getCurrentUser(getActivity());
                    // Reverses the change to the current user's following count: subtract 1 after
                    // a follow, add 1 after an unfollow.
                    user.setFollowingCount(user.getFollowingCount() - (!checked ? -1 : 1));
                    updateUi();
                }
            };
            FollowUserRequest request = new FollowUserRequest(getActivity(), selectedUser, checked, listener, errorListener);

            if (checked) {
                Toast.makeText(getActivity(), R.string.user_follow_message, Toast.LENGTH_SHORT).show();
            }

            VolleyHelper.getQueue(getActivity()).add(request);
            selectedUser.setFollowing(checked);
            selectedUser.setFollowersCount(selectedUser.getFollowersCount() + (checked ? 1 : -1));
            User user = EntityCacheSession.getCurrentUser(getActivity());
            user.setFollowingCount(user.getFollowingCount() + (!checked ? -1 : 1));
            updateUi();
        }
    }

}
