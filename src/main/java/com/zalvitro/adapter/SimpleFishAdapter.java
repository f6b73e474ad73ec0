/*
 * Shows fish in a compact row with a thumbnail, a name and an optional marker on the right. The
 * three constructor flags set up the row, and a "followless" boolean extra on the hosting
 * Activity's intent can hide the marker. With showMore, the marker shows the fish's catch count at
 * the spot beside an inset icon. With showRemove, a remove icon appears only for fish with no
 * catches at the spot, and it replaces the showMore icon when both flags apply. A tap on the
 * thumbnail sends the first full image, or the thumbnail if the fish has no images, to an optional
 * OnImageSelectedListener.
 */
package com.zalvitro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

public class SimpleFishAdapter extends FishAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private ImageLoader loader;
    private OnImageSelectedListener onImageSelectedListener;

    private boolean showRemove = false, showMore = false, grayText = false, followless = false;
    private static final String TAG_FOLLOWLESS_FRAGMENT = "followless";
    /**
     * Pixel size from a dimension resource, used as the marker icon's bounds. setCompoundDrawables
     * draws a drawable only within the bounds already set on it.
     */
    private final int size;

    public SimpleFishAdapter(Context context, boolean showRemove, boolean showMore, boolean grayText) {
        super(context);
        this.showRemove = showRemove;
        this.showMore = showMore;
        this.grayText = grayText;
        // The context must be an Activity, or the cast throws. If the intent has no such extra,
        // followless is false.
        this.followless = ((Activity) context).getIntent().getBooleanExtra(TAG_FOLLOWLESS_FRAGMENT, false);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        size = context.getResources().getDimensionPixelSize(R.dimen.marker_fish_item);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Fish fish = getItem(position);
        SimpleFishAdapter.Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.simple_fish_list_item, parent, false);
            holder = SimpleFishAdapter.Holder.newInstance(view);
        } else {
            // A recycled view is expected to carry the Holder tag that newInstance attached.
            holder = (SimpleFishAdapter.Holder) view.getTag();
        }
        // The flag is fixed when the adapter is built, so every row gets the same gray title
        // color.
        if (grayText) {
            holder.title.setTextColor(getContext().getResources().getColor(R.color.gray_text));
        }
        holder.title.setText(fish.getName());

        holder.image.setDefaultImageResId(R.drawable.fish_placeholder);
        holder.image.setImageUrl(fish.getThumbnail(), loader);
        // Example: a fish with images [a, b] gets tag a, and a fish with no images gets its
        // thumbnail address.
        holder.image.setTag(fish.getImages().size() != 0 ? fish.getImages().get(0) : fish.getThumbnail());
        holder.image.setOnClickListener(this);
        Drawable dr = null;
        if (showMore) {
            dr = view.getResources().getDrawable(R.drawable.ic_why_do_they_need_this);
            int pad = view.getResources().getDimensionPixelSize(R.dimen.marker_fish_item_inset);
            // The inset shrinks the icon by pad on every side, so it sits inside the same
            // size-by-size bounds.
            dr = new InsetDrawable(dr, pad);
            dr.setBounds(0, 0, size, size);
        }
        // Checked after showMore, so the remove icon wins when both flags are set and the fish has
        // no catches at the spot.
        if (showRemove && fish.getSpotCatchesCount() == 0) {
            dr = view.getResources().getDrawable(R.drawable.ic_action_remove_btn);
            dr.setBounds(0, 0, size, size);
        }
        if (showMore || showRemove) {
            // dr is null when only showRemove is set and the fish has catches, so the right-hand
            // drawable is cleared on that row.
            holder.marker.setCompoundDrawables(null, null, dr, null);
            if (showMore) {
                holder.marker.setText(String.valueOf(fish.getSpotCatchesCount()));
            }
            // A transparent check mark drawable makes sure no check indicator shows in rows that
            // have a marker.
            holder.title.setCheckMarkDrawable(android.R.color.transparent);
        } else {
            holder.marker.setVisibility(View.GONE);
        }
        // When the Activity was started as followless, the marker is hidden whatever the flags
        // say.
        if (followless) {
            holder.marker.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public void onClick(View view) {
        if (onImageSelectedListener != null) {
            String url = (String) view.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    /**
     * Child views of one row, looked up once per inflated row and stored as that row's tag.
     */
    private static final class Holder {
        NetworkImageView image;
        CheckedTextView title;
        TextView marker;

        private static SimpleFishAdapter.Holder newInstance(View attach) {
            SimpleFishAdapter.Holder holder = new SimpleFishAdapter.Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.fish_img);
            holder.title = (CheckedTextView) attach.findViewById(R.id.fish_title);
            holder.marker = (TextView) attach.findViewById(R.id.fish_marker);
            attach.setTag(holder);
            return holder;
        }
    }
}
