/*
 * Feeds a list of allowed fish for one challenge into a list view. Each row shows the fish's
 * thumbnail, loaded through the shared Volley image loader, along with its name and a subtitle
 * built from the challenge's measurement note. Tapping a thumbnail hands the thumbnail URL, stored
 * as the image view's tag, to an optional OnImageSelectedListener that is set after construction.
 * Rows get top, middle or bottom bordered backgrounds by position so the list reads as one framed
 * block.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Fish;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

import java.util.Collections;
import java.util.List;

/**
 * Fish to catch on challenge details
 */
public class AllowableFishAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts empty and is replaced by the constructor's list, which is used as given, so its size
     * and order drive getCount and the row positions.
     */
    private List<Fish> items = Collections.emptyList();
    private Context context;
    private Challenge challenge;
    private OnImageSelectedListener onImageSelectedListener;

    private LayoutInflater inflater;
    private ImageLoader loader;

    public AllowableFishAdapter(Context context, Challenge challenge, List<Fish> items) {
        this.items = items;
        this.context = context;
        this.challenge = challenge;

        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Fish) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fish fish = (Fish) getItem(position);

        // A new row is inflated on every call and convertView is not used, so every field below is
        // set from scratch each time.
        View view = inflater.inflate(R.layout.fish_allowable_list_item, parent, false);
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.fish_catch_img);
        TextView title = (TextView) view.findViewById(R.id.fish_catch_title);
        TextView title2 = (TextView) view.findViewById(R.id.fish_catch_title2);

        image.setImageUrl(fish.getThumbnail(), loader);
        image.setDefaultImageResId(R.drawable.fish_placeholder);
        // The tag carries the thumbnail URL that onClick reads back, and this adapter is the click
        // listener.
        image.setTag(fish.getThumbnail());
        image.setOnClickListener(this);
        title.setText(fish.getName());
        title2.setText(context.getString(R.string.allowable_fish_subtitle_pattern, challenge.getMeasurementNote()));

        // With one fish, position 0 matches first and gets the top background. With three fish,
        // positions 0, 1 and 2 get top, middle and bottom.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.bg_item_top_bordered);
        } else if (position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.bg_item_bottom_bordered);
        } else {
            view.setBackgroundResource(R.drawable.bg_item_middle_bordered);
        }

        return view;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public void onClick(View v) {
        if (onImageSelectedListener != null) {
            // Null or empty tags are ignored, so tapping a row without a thumbnail does nothing.
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }
}
