/*
 * Asks whether to upload a profile picture. On yes, the rest of the flow goes to a headless
 * handler fragment that stays added after this dialog is dismissed. onClick adds a fresh handler
 * under the tag "UploadHandlerFragment" and shows an ImagePickerDialog targeted at it. The handler
 * turns the picker's result into an EditProfilePictureRequest on the Volley queue, then shows
 * feedback and removes itself once the request answers. getImageTmpFile gives both sides the same
 * camera file path.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.request.EditProfilePictureRequest;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.File;

public class UploadPictureDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the positive button is wired to onClick; the negative one has no listener, so
        // choosing later just dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.upload_picture_msg)
                .setPositiveButton(R.string.upload_yes, this)
                .setNegativeButton(R.string.upload_later, null)
                .create();
    }

    /**
     * Returns null when external storage is unavailable. Because every call yields the same path,
     * the picker and the handler share the camera file.
     */
    private static File getImageTmpFile(Context context) {
        File file = null;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (dir != null) {
            file = new File(dir, "profile_picture.jpg");
        }
        return file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment prevHandler = getFragmentManager().findFragmentByTag("UploadHandlerFragment");
        Fragment newHandler = new UploadHandlerFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Dropping a handler left over from an earlier attempt keeps a single fragment under this
        // tag.
        if (prevHandler != null) {
            transaction.remove(prevHandler);
        }

        transaction.add(newHandler, "UploadHandlerFragment").commit();

        ImagePickerDialog dl = ImagePickerDialog.newInstance(getImageTmpFile(getActivity()), null, false);
        // The handler is the target because it stays added after this dialog is dismissed.
        dl.setTargetFragment(newHandler, 0);
        dl.show(getFragmentManager(), "ImagePickerDialog");
    }

    /**
     * Static so the framework can recreate it. It receives both the picker's result and the
     * request's Volley callbacks.
     */
    public static final class UploadHandlerFragment extends Fragment implements Response.Listener<UserProfile>, Response.ErrorListener {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any non-OK result, such as a cancelled pick, sends nothing and leaves this handler
            // added.
            if (resultCode == Activity.RESULT_OK) {
                EditProfilePictureRequest request = null;
                switch (requestCode) {
                case ImagePickerDialog.REQUEST_TAKE_PHOTO:
                    // picture taken with the camera into the temporary file
                    File file = getImageTmpFile(getActivity());
                    // A missing file or a null directory leaves request null, so nothing is
                    // queued.
                    if (file != null && file.exists()) {
                        request = new EditProfilePictureRequest(getActivity(), Uri.fromFile(file), this, this);
                    }
                    break;
                case ImagePickerDialog.REQUEST_PICK_PHOTO:
                    // picture chosen from the gallery
                    request = new EditProfilePictureRequest(getActivity(), data.getData(), this, this);
                    break;
                }

                if (request != null) {
                    // The tag lets Volley cancel these requests as a group.
                    request.setTag(UploadPictureDialog.class.getSimpleName());
                    VolleyHelper.getQueue(getActivity()).add(request);
                    Toast.makeText(getActivity(), getString(R.string.upload_picture_started), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Callbacks can arrive after this fragment is removed, when getActivity would return
            // null.
            if (isAdded()) {

                // Prefers the error's own message and falls back to a fixed string.
                if (error.getMessage() != null) {
                    DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
                } else {
                    DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), R.string.profile_picture_error);
                }
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        }

        @Override
        public void onResponse(UserProfile response) {
            if (isAdded()) {
                // The success toast needs a non-empty picture in the returned user; the cleanup
                // below runs either way.
                if (!TextUtils.isEmpty(response.getUser().getProfilePicture())) {
                    Toast.makeText(getActivity(), getString(R.string.profile_picture_changed), Toast.LENGTH_SHORT).show();
                }

                File file = getImageTmpFile(getActivity());

                if (file != null && file.exists()) {
                    // The camera file is deleted only on success; after an error it stays on disk.
                    file.delete();
                }
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        }
    }


}
