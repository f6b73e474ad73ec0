/*
 * Lists the fish caught at a spot, using ArrayAdapter's own item list. Each row shows the fish's
 * name, its catch count at the spot and its thumbnail. A tap on the thumbnail sends the first full
 * image address, or the thumbnail if there are no images, to an optional OnImageSelectedListener.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

public class SpotFishAdapter extends ArrayAdapter<Fish> implements View.OnClickListener {
    private LayoutInflater inflater;
    private ImageLoader loader;
    private OnImageSelectedListener onImageSelectedListener;

    public SpotFishAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Fish fish = getItem(position);
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spot_fish_list_item, parent, false);
            holder = Holder.newInstance(view);
        } else {
            // Expects recycled views to come from this adapter with their Holder tag already set
            // by newInstance.
            holder = (Holder) view.getTag();
        }

        holder.title.setText(fish.getName());
        holder.count.setText(String.valueOf(fish.getSpotCatchesCount()));
        holder.image.setDefaultImageResId(R.drawable.fish_placeholder);
        holder.image.setImageUrl(fish.getThumbnail(), loader);
        // Example: a fish with images [a, b] gets tag a, and a fish with an empty image list gets
        // its thumbnail address.
        holder.image.setTag(fish.getImages().size() != 0 ? fish.getImages().get(0) : fish.getThumbnail());
        holder.image.setOnClickListener(this);
        return view;
    }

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
        TextView title;
        TextView count;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.fish_img);
            holder.title = (TextView) attach.findViewById(R.id.fish_title);
            holder.count = (TextView) attach.findViewById(R.id.fish_count);
            attach.setTag(holder);
            return holder;
        }
    }
}
