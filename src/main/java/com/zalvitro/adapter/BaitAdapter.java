/*
 * Lists baits, each with a name and a thumbnail loaded through the shared Volley image loader. The
 * constructor starts with no data, so items are added through ArrayAdapter's own methods. Tapping
 * a thumbnail passes the bait's full image URL, not the thumbnail URL, to an optional
 * OnImageSelectedListener.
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
import com.zalvitro.entity.Bait;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

public class BaitAdapter extends ArrayAdapter<Bait> implements View.OnClickListener {
    private OnImageSelectedListener onImageSelectedListener;

    private LayoutInflater inflater;
    private ImageLoader loader;

    public BaitAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bait bait = getItem(position);

        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bait_list_item, parent, false);
            // Holder.newInstance also stores the holder as the row's tag, which is what the else
            // branch reads back for recycled rows.
            holder = Holder.newInstance(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Everything is set again on every call, because a recycled row still shows the previous
        // bait's values.
        holder.title.setText(bait.getName());
        holder.image.setDefaultImageResId(R.drawable.ic_spot_empty);
        holder.image.setImageUrl(bait.getThumbnail(), loader);
        // The tag holds the full-size image URL that onClick forwards.
        holder.image.setTag(bait.getImage());
        holder.image.setOnClickListener(this);

        return convertView;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public void onClick(View v) {
        if (onImageSelectedListener != null) {
            // Empty or null URLs are skipped, so the listener is only called with a non-empty
            // string.
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    /**
     * Caches the row's image and title views so that findViewById runs only once per inflated row.
     */
    private static final class Holder {
        private NetworkImageView image;
        private TextView title;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.bait_img);
            holder.title = (TextView) attach.findViewById(R.id.bait_title);
            attach.setTag(holder);
            return holder;
        }
    }
}
