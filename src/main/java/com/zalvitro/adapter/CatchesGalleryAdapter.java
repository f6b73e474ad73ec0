/*
 * Supplies square gallery tiles, one per FishCatch, each a bordered image loaded from the catch's
 * thumbnail URL through the shared Volley image loader.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.zalvitro.R;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.SquaredNetworkImageView;

/**
 * Adapter for catches gallery
 */
public class CatchesGalleryAdapter extends ArrayAdapter<FishCatch> {
    private LayoutInflater inflater;
    private ImageLoader loader;

    public CatchesGalleryAdapter(Context context) {
        super(context, R.layout.fish_catch_gallery_item);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tile's root view is the image widget itself, so convertView is cast straight to
        // SquaredNetworkImageView. The gallery item layout must keep that widget as its root.
        SquaredNetworkImageView image = (SquaredNetworkImageView) convertView;
        FishCatch fishCatch = getItem(position);

        if (image == null) {
            image = (SquaredNetworkImageView) inflater.inflate(R.layout.fish_catch_gallery_item, parent, false);
        }

        // The border color, borders and placeholder are reapplied on each call, including on
        // recycled tiles.
        image.setBorderColor(getContext().getResources().getColor(R.color.gallery_border));
        image.setAddBorders(true);
        image.setDefaultImageResId(R.drawable.ic_spot_empty_stratch);
        image.setImageUrl(fishCatch.getThumbnail(), loader);

        return image;
    }
}
