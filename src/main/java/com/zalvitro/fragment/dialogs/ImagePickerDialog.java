/*
 * Offers photo actions in a list dialog: view the current image, pick one from the device, take a
 * new one with the camera, or remove it. Which rows appear depends on the arguments. Viewing goes
 * to the hosting activity through OnImageSelectedListener. Picking and capturing start external
 * activities from the target fragment, so their results arrive there under REQUEST_PICK_PHOTO or
 * REQUEST_TAKE_PHOTO. Removal calls the target's onActivityResult directly with
 * REQUEST_REMOVE_PHOTO. The caller fixes the camera output path, which is stored in the arguments.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.fragment.listener.OnImageSelectedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_PICK_PHOTO = 1002;
    public static final int REQUEST_REMOVE_PHOTO = 1003;

    /**
     * Entry order sets row order. TRANSPARENT means use the list item's default text color, while
     * REMOVE is drawn in red.
     */
    private enum PhotoPicker {

        VIEW(R.string.picker_view_photo, Color.TRANSPARENT),
        PICK(R.string.picker_pick_photo, Color.TRANSPARENT),
        CAMERA(R.string.picker_camera, Color.TRANSPARENT),
        REMOVE(R.string.picker_remove_photo, Color.RED);

        int title, textColor;

        PhotoPicker(int title, int textColor) {
            this.title = title;
            this.textColor = textColor;
        }
    }

    public static class PickerAdapter extends ArrayAdapter<PhotoPicker> {

        private int textColor;

        public PickerAdapter(Context context, List<PhotoPicker> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);

                // The color is captured from the first inflated view and reused for recycled ones,
                // so TRANSPARENT entries keep the theme color.
                textColor = ((TextView)convertView).getPaint().getColor();
            }

            PhotoPicker item = getItem(position);
            TextView textView = (TextView) convertView;
            textView.setText(item.title);
            textView.setTextColor(item.textColor == Color.TRANSPARENT ? textColor : item.textColor);

            return textView;
        }
    }

    private static final String TAG = ImagePickerDialog.class.getSimpleName();

    private PickerAdapter adapter;

    /**
     * cameraImagePath must be non-null, because its absolute path is taken here. A null
     * imageViewUrl hides the view row, and showRemove false hides the remove row; the flag is
     * stored as 1 or 0.
     */
    public static ImagePickerDialog newInstance(File cameraImagePath, String imageViewUrl, boolean showRemove) {
        Bundle args = new Bundle();
        args.putString("imageViewUrl", imageViewUrl);
        args.putInt("showRemove", showRemove ? 1 : 0);
        args.putString("cameraImagePath", cameraImagePath.getAbsolutePath());
        ImagePickerDialog dialog = new ImagePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private boolean isShowRemove() {
        return getArguments().getInt("showRemove") != 0;
    }

    private String getImageViewUrl() {
        return getArguments().getString("imageViewUrl");
    }

    private String getFileUri() {
        return getArguments().getString("cameraImagePath");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Example: showRemove false and imageViewUrl null leave PICK and CAMERA at rows 0 and 1.
        // Rows shift whenever entries are removed, so onClick maps positions through the adapter.
        List<PhotoPicker> items = new ArrayList<>(Arrays.asList(PhotoPicker.values()));
        if (!isShowRemove()) {
            items.remove(PhotoPicker.REMOVE);
        }
        if (getImageViewUrl() == null) {
            items.remove(PhotoPicker.VIEW);
        }
        adapter = new PickerAdapter(getActivity(), items);

        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, this)
                .setTitle(R.string.picker_title)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        PhotoPicker item = adapter.getItem(which);

        switch (item) {
            case VIEW:
                String imagePath = getImageViewUrl();
                // An empty but non-null URL still shows the view row, but tapping it sends
                // nothing.
                if (!TextUtils.isEmpty(imagePath)) {
                    ((OnImageSelectedListener)getActivity()).onImageSelected(imagePath);
                }
                break;

            case CAMERA:
                dispatchTakePictureIntent();
                break;

            case PICK:
                dispatchOpenPictureIntent();
                break;

            case REMOVE:
                // No intent is launched; the removal is signalled straight to the target fragment
                // with RESULT_OK and null data.
                getTargetFragment().onActivityResult(REQUEST_REMOVE_PHOTO, Activity.RESULT_OK, null);
                break;
        }
    }

    private File createImageFile() throws IOException {

        String root = getFileUri();
        // Reached only if the stored path is missing; the caller then logs the IOException and the
        // camera is not launched.
        if (root == null) {
            throw new IOException("No external folder found.");
        }

        return new File(root);
    }

    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no installed app can handle image capture, the tap does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "File can't be created", ex);
            }

            if (photoFile != null) {
                // EXTRA_OUTPUT tells the camera app to write the full image to the given file
                // instead of returning a thumbnail in the result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                // Started from the target fragment so that its onActivityResult receives
                // REQUEST_TAKE_PHOTO.
                getTargetFragment().startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void dispatchOpenPictureIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        getTargetFragment().startActivityForResult(Intent.createChooser
                (intent, "Select Picture"), REQUEST_PICK_PHOTO);
    }
}
