/*
 * Shows one image, given by URL in the arguments, as large as the screen allows, with a spinner
 * while it loads and an error text if loading fails. The ImageLoader is fetched in onCreate and
 * used in onCreateView, where the request starts with this fragment as the receiver of its result.
 */
package com.zalvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalvitro.R;
import com.zalvitro.volley.VolleyHelper;

public class ImageDetailedFragment extends Fragment
        implements ImageLoader.ImageListener {
    
    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;
    
    private ImageLoader loader;

    /**
     * Separate so a caller can build the arguments without creating the fragment; the "imageUrl"
     * key must match the one onCreateView reads.
     */
    public static Bundle getFragmentArguments(String imageUrl) {
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        return args;
    }

    public static ImageDetailedFragment newInstance(String imageUrl) {
        ImageDetailedFragment fr = new ImageDetailedFragment();
        fr.setArguments(getFragmentArguments(imageUrl));
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = VolleyHelper.getImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_image, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.detailed_image_progress);
        imageView = (ImageView) view.findViewById(R.id.detailed_image);
        textView = (TextView) view.findViewById(R.id.detailed_image_error);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Passing the screen size as the maximum lets Volley decode a bitmap scaled to fit it, for
        // example at most 1080 by 1920 pixels on such a display.
        loader.get(getArguments().getString("imageUrl"), this, metrics.widthPixels, metrics.heightPixels);
        
        return view;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // For an uncached image Volley first calls back at once with a null bitmap, then again
        // with the bitmap; the spinner stays until a bitmap arrives.
        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
            progressBar.setVisibility(View.GONE);
        }
        // Hidden on every success callback, including the first one that has no bitmap yet.
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
}
