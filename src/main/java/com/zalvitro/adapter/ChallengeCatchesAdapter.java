/*
 * Shows a user's challenges as a sectioned list. Each Challenge becomes a header row with its
 * number, its name, and the prize cup and points the user earned, followed by rows for the catches
 * made in that challenge. setValues flattens the challenges into one list of mixed objects, and
 * the view type at each position is decided by whether its object is a Challenge. Header rows are
 * disabled for selection. Catch rows show the thumbnail, fish name, date, weight and length, and
 * tapping the thumbnail forwards the full image URL to an optional OnImageSelectedListener.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Catches for challenges
 */
public class ChallengeCatchesAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * View types must run from 0 to VIEW_TYPE_COUNT - 1, which is why the header is 0 and the item
     * is 1.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COUNT = 2;

    private OnImageSelectedListener onImageSelectedListener;

    private LayoutInflater inflater;
    private ImageLoader loader;

    private DecimalFormat weightFormat;
    private String nameDateFormat;
    private DecimalFormat lengthFormat;
    private Context context;

    /**
     * Holds Challenge and FishCatch objects side by side in display order; getItemViewType,
     * getItemId and getView all tell them apart by type.
     */
    private List<Object> values = Collections.emptyList();

    public ChallengeCatchesAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = VolleyHelper.getImageLoader(context);
        weightFormat = new DecimalFormat(context.getResources().getString(R.string.weight_format));
        lengthFormat = new DecimalFormat(context.getResources().getString(R.string.length_format));
        nameDateFormat = context.getResources().getString(R.string.name_date_format);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object val = getItem(position);
        if (val instanceof Challenge) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the challenge for headers and from the catch for item rows, using the same
        // view-type test as getView.
        return getItemViewType(position) == VIEW_TYPE_HEADER ?
                ((Challenge)getItem(position)).getId():
                ((FishCatch)getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            HolderHeader holder;
            View v = convertView;
            // The list view only recycles a row into a position of the same view type, so a
            // non-null convertView here is a header carrying a HolderHeader tag.
            if (v == null) {
                v = inflater.inflate(R.layout.layout_challenge_catches_header, parent, false);
                holder = new HolderHeader();
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.cup = (ImageView) v.findViewById(R.id.cup);
                holder.points = (TextView) v.findViewById(R.id.points);
                v.setTag(holder);
            } else {
                holder = (HolderHeader) v.getTag();
            }

            Challenge challenge = (Challenge) getItem(position);

            holder.title.setText(context.getString(
                    R.string.challenge_catches_header_pattern,
                    challenge.getNumber(), challenge.getName()));

            // Only the exact strings gold, silver and bronze show a cup and points. Any other
            // value clears both, so a recycled header does not keep an old cup.
            switch(challenge.getUserPrize()) {
                case "gold":
                    holder.cup.setImageResource(R.drawable.cup_gold);
                    holder.points.setText(R.string.points_gold);
                    break;
                case "silver":
                    holder.cup.setImageResource(R.drawable.cup_silver);
                    holder.points.setText(R.string.points_silver);
                    break;
                case "bronze":
                    holder.cup.setImageResource(R.drawable.cup_bronze);
                    holder.points.setText(R.string.points_bronze);
                    break;
                default:
                    holder.cup.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    holder.points.setText("");
                    break;
            }

            // Header rows are also marked not clickable here, alongside isEnabled returning false
            // for them.
            v.setClickable(false);
            return v;

        } else {

            HolderItem holder;
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.fish_catch_list_item, parent, false);
                holder = new HolderItem();
                holder.image = (NetworkImageView) v.findViewById(R.id.fish_catch_img);
                holder.title = (TextView) v.findViewById(R.id.fish_catch_title);
                holder.title2 = (TextView) v.findViewById(R.id.fish_catch_title2);
                holder.weight = (TextView) v.findViewById(R.id.fish_catch_weight);
                holder.length = (TextView) v.findViewById(R.id.fish_catch_length);
                v.setTag(holder);
            } else {
                holder = (HolderItem) v.getTag();
            }

            FishCatch fishCatch = (FishCatch) getItem(position);

            Fish fish = fishCatch.getFish();
            // Writes the device time zone into DateHelper's shared format object before
            // formatting, so other users of that format see the change too.
            DateFormat sdf = DateHelper.DEFAULT_DATETIME_FORMAT;
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            sdf.setTimeZone(timeZone);
            String date = sdf.format(fishCatch.getDate());

            holder.image.setImageUrl(fishCatch.getThumbnail(), loader);
            holder.image.setDefaultImageResId(R.drawable.fish_placeholder);
            holder.image.setTag(fishCatch.getImage());
            holder.image.setOnClickListener(this);
            holder.title.setText(fish.getNewName());
            // Unlike the plain catches list, the second line shows only the date and not the
            // catcher's name.
            holder.title2.setText(date);
            holder.weight.setText(weightFormat.format(fishCatch.getWeightInKg()));
            holder.length.setText(lengthFormat.format(fishCatch.getLengthInMeters()));

            // The last catch of each challenge gets the bottom background. The count check comes
            // first so that position+1 is never looked up past the end. For [A, a1, a2, B, b1], a2
            // and b1 get the bottom style and a1 gets the plain one.
            if (position+1 == getCount() || getItemViewType(position+1) == VIEW_TYPE_HEADER) {
                v.setBackgroundResource(R.drawable.bg_drawer_menu_bottom);
            } else {
                v.setBackgroundResource(R.drawable.bg_drawer_menu);
            }

            return v;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers return false so the list view treats them as non-selectable separators.
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    /**
     * Replaces the flattened list with a new one in which each challenge is followed directly by
     * its catches. Challenges A with two catches and B with none give [A, a1, a2, B]. No change
     * notification is sent here.
     */
    public void setValues(ArrayList<Challenge> newVals) {
        values = new ArrayList<>();
        for (Challenge c : newVals) {
            values.add(c);
            for (FishCatch  fc : c.getCatches()) {
                values.add(fc);
            }
        }
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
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

    /**
     * Caches the header views and is stored as the tag of each header row.
     */
    private class HolderHeader {
        TextView title;
        ImageView cup;
        TextView points;
    }

    private class HolderItem {
        private NetworkImageView image;
        private TextView title;
        private TextView title2;
        private TextView weight;
        private TextView length;
    }
}
