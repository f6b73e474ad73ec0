/*
 * Lists fish catches with a view holder cached as each row's tag. Each row shows the catch
 * thumbnail, the fish's name, the catcher's name with the catch date in the device's time zone,
 * and the weight and length. Weight and length are formatted from patterns held in string
 * resources. After setRounded(true), rows get bordered backgrounds by position so the list looks
 * like a single card. Tapping a thumbnail forwards the catch's full image URL to an optional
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
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adapter for catches list
 */
public class CatchesListAdapter extends ArrayAdapter<FishCatch> implements View.OnClickListener {

    private OnImageSelectedListener onImageSelectedListener;
    /**
     * Off by default; while it is false, getView sets no background at all.
     */
    private boolean rounded;

    private DecimalFormat weightFormat;
    /**
     * A String.format pattern that takes the user name and then the formatted date.
     */
    private String nameDateFormat;
    private DecimalFormat lengthFormat;

    private LayoutInflater inflater;
    private ImageLoader loader;

    public CatchesListAdapter(Context context) {
        super(context, R.layout.fish_catch_list_item);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        // The weight and length patterns are read once here from resources, so each row only has
        // to format numbers.
        weightFormat = new DecimalFormat(context.getResources().getString(R.string.weight_format));
        lengthFormat = new DecimalFormat(context.getResources().getString(R.string.length_format));
        nameDateFormat = context.getResources().getString(R.string.name_date_format);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FishCatch fishCatch = getItem(position);

        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fish_catch_list_item, parent, false);
            holder = Holder.newInstance(convertView);
        } else {
            holder = (Holder) convertView.getTag();
            // A recycled view whose tag is null gets a holder built on the spot before its fields
            // are used.
            if (holder == null) holder = Holder.newInstance(convertView);
        }

        Fish fish = fishCatch.getFish();
        // This is DateHelper's shared format object, not a copy, so setting the device time zone
        // on it also affects any other code that formats with it.
        DateFormat sdf = DateHelper.DEFAULT_DATETIME_FORMAT;
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        sdf.setTimeZone(timeZone);
        String date = sdf.format(fishCatch.getDate());

        holder.image.setImageUrl(fishCatch.getThumbnail(), loader);
        holder.image.setDefaultImageResId(R.drawable.fish_placeholder);
        holder.image.setTag(fishCatch.getImage());
        holder.image.setOnClickListener(this);
        holder.title.setText(fish.getNewName());
        holder.title2.setText(String.format(nameDateFormat, fishCatch.getUser().getName(), date));
        // Weight is shown in kilograms and length in meters, each passed through its resource
        // pattern.
        holder.weight.setText(weightFormat.format(fishCatch.getWeightInKg()));
        holder.length.setText(lengthFormat.format(fishCatch.getLengthInMeters()));

        if (rounded) {
            // The count is checked first so that a single row gets the fully bordered background.
            // With four rows, positions 0, 1, 2 and 3 get top, middle, middle and bottom.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.bg_item_single_bordered);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bg_item_top_bordered);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.bg_item_bottom_bordered);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_item_middle_bordered);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (onImageSelectedListener != null) {
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    private static final class Holder {
        private NetworkImageView image;
        private TextView title;
        private TextView title2;
        private TextView weight;
        private TextView length;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.fish_catch_img);
            holder.title = (TextView) attach.findViewById(R.id.fish_catch_title);
            holder.title2 = (TextView) attach.findViewById(R.id.fish_catch_title2);
            holder.weight = (TextView) attach.findViewById(R.id.fish_catch_weight);
            holder.length = (TextView) attach.findViewById(R.id.fish_catch_length);
            attach.setTag(holder);
            return holder;
        }
    }
}
