/*
 * Shows one image, sized to the display, and lets the user report it. The image URL arrives in the
 * arguments, and onCreate takes the shared Volley ImageLoader and the cached current user.
 * onCreateView starts loading the image, and the loader callbacks switch between progress, error
 * and the picture. Once a bitmap arrives, the report button opens a ReportDialog targeted back at
 * this fragment, and its OK result sends a ReportPictureRequest behind a progress dialog. onPause
 * dismisses that dialog and cancels BaseRequest-tagged requests.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.ReportDialog;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.ReportPictureRequest;
import com.zalvitro.volley.VolleyHelper;

public class TournamentImageDetailedFragment extends Fragment implements ImageLoader.ImageListener,
        View.OnClickListener {

    /**
     * Non-null only while a report is in progress, so it doubles as the in-progress flag checked
     * in onActivityResult.
     */
    private ProgressDialog progressDialog;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView textView;
    private ImageLoader loader;
    private TextView reportButton;
    private User user;

    /**
     * Builds the bundle that newInstance uses. onCreateView, showPickerDialog and onActivityResult
     * all read the same "imageUrl" key from it.
     */
    public static Bundle getFragmentArguments(String imageUrl) {
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        return args;
    }

    public static TournamentImageDetailedFragment newInstance(String imageUrl) {
        TournamentImageDetailedFragment fr = new TournamentImageDetailedFragment();
        fr.setArguments(getFragmentArguments(imageUrl));
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = VolleyHelper.getImageLoader(getActivity());
        user = EntityCacheSession.getCurrentUser(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // hideDialog also resets progressDialog to null, so a later report result is not blocked
        // by the guard in onActivityResult.
        hideDialog();
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detailed_tournament_image, container,
                false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.detailed_image_progress);
        imageView = (ImageView) rootView.findViewById(R.id.detailed_image);
        textView = (TextView) rootView.findViewById(R.id.detailed_image_error);
        reportButton = (TextView) rootView.findViewById(R.id.report_button);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Volley decodes the image no larger than the display; on a 1080x1920 screen, for example,
        // the bitmap fits within 1080 by 1920 pixels.
        loader.get(getArguments().getString("imageUrl"), this, metrics.widthPixels,
                metrics.heightPixels);
        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        // Volley's ImageLoader can call back first with a null bitmap on a cache miss and again
        // once loaded, so the progress bar stays up until a bitmap is present.
        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
            progressBar.setVisibility(View.GONE);
            // Reporting is enabled only after an image is actually shown.
            reportButton.setOnClickListener(this);
        }
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        showPickerDialog();
    }

    private void showPickerDialog() {
        ReportDialog dl = ReportDialog.newInstance(getArguments().getString("imageUrl"));
        // Routes the dialog's result to this fragment's onActivityResult; the request code 0 is
        // not checked there.
        dl.setTargetFragment(this, 0);
        dl.show(getFragmentManager(), "ReportDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ReportDialog's Report choice: the shown image's address goes to the server while a
        // progress dialog shows.
        if (resultCode == Activity.RESULT_OK) {
            // Skips sending while a previous report's dialog is still up, so repeated OK results
            // do not queue duplicate reports.
            if (null == progressDialog) {
                showProgressDialog();
                Response.Listener<UserProfile> done = new Response.Listener<UserProfile>() {
                    @Override
                    public void onResponse(UserProfile response) {
                        hideDialog();
                    }
                };
                Response.ErrorListener failed = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                    }
                };
                // Both the success and the failure callback only dismiss the progress dialog.
                VolleyHelper.getQueue(getActivity()).add(new ReportPictureRequest(getActivity(), Uri.parse(getArguments().getString("imageUrl")), done, failed));
            }
        }
    }

    private void showProgressDialog() {
        // Created lazily, and it cannot be dismissed by touching outside it.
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
}
