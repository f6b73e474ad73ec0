/*
 * Renders a paged leaderboard of UserCatch entries, with each row showing rank, name, avatar and a
 * value that depends on the mode field. The mode chooses both the value text and the first-place
 * medal: 1 is length, 2 weight, 3 catch count. Row backgrounds mark the current user's entry. When
 * bordered is set, backgrounds also vary with the row's place in the list so that rows form one
 * framed block. Avatar taps pass the profile picture URL kept in the image's tag to an
 * OnImageSelectedListener.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserCatch;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

public class LadderAdapter extends PagedAdapter<UserCatch> implements View.OnClickListener {

    private LayoutInflater inflater;

    private ImageLoader loader;

    private OnImageSelectedListener onImageSelectedListener;

    /**
     * Chooses the value text and medal icon; values other than 1 to 3 set neither, so a recycled
     * row keeps whatever it showed before.
     */
    private int mode;
    
    /**
     * Defaults to false, which gives every row the same plain or "_my" background; changed through
     * setBordered.
     */
    private boolean bordered;

    public LadderAdapter(Context context, int mode, OnNextPageListener listener) {
        // The next-page listener is handed to PagedAdapter, which decides how pages are requested.
        super(context, listener);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        this.mode = mode;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        final UserCatch userCatch = getItem(position);

        Holder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ladder_list_item, parent, false);
            holder = Holder.newInstance(convertView);
        } else {
            // A recycled view that has no Holder tag gets one built here, so the holder is never
            // null below.
            holder = (Holder) convertView.getTag();
            if (holder == null) {
                holder = Holder.newInstance(convertView);
            }
        }

        User user = userCatch.getUser();
        // Checks whether this row belongs to the cached current user, which selects the "_my"
        // background variants.
        boolean myRecord = EntityCacheSession.isCurrentUser(getContext(), userCatch.getUser());

        // the current user's item gets the "_my" background variant
        if (!bordered) {
            convertView.setBackgroundResource(myRecord ? R.drawable.bg_profile_detailed_item_my
                                                       : R.drawable.bg_profile_detailed_item);
        } else { 
            // In bordered mode the drawable depends on the row's place: a lone row gets its own
            // frame. With three rows, position 0 gets the top piece, 2 the bottom piece and 1 the
            // middle piece.
            if (getCount() == 1) {
                convertView.setBackgroundResource( !myRecord ?  R.drawable.bg_item_single_bordered 
                                                        : R.drawable.bg_item_top_bordered_my );
            } else{ 
                if (position == 0) {
                    convertView.setBackgroundResource( !myRecord ? R.drawable.bg_item_top_bordered 
                                                            : R.drawable.bg_item_top_bordered_my );
                } else if(position == getCount()-1) {
                    convertView.setBackgroundResource( myRecord ? R.drawable.bg_item_bottom_bordered_my
                                                            : R.drawable.bg_item_bottom_bordered );
                } else {
                    convertView.setBackgroundResource( myRecord ? R.drawable.bg_item_middle_bordered_my
                                                            : R.drawable.bg_item_middle_bordered  );                    
                }
            }
        }

        // medal is shown for the first place only
        if (user.getLeaderboardPosition() == 1) {
            showMedal(holder.medal);
        } else {
            // Resource 0 clears any medal left over from a recycled row.
            holder.medal.setImageResource(0);
        }
        holder.image.setImageUrl(userCatch.getUser().getThumbnail(), loader);
        holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        // The tag holds the full profile picture for onClick, while the view itself loads the
        // thumbnail.
        holder.image.setTag(userCatch.getUser().getProfilePicture());
        holder.image.setOnClickListener(this);
        holder.position.setText(String.valueOf(userCatch.getUser().getLeaderboardPosition()));
        holder.name.setText(userCatch.getUser().getName());
        setValue(holder.value, userCatch);
        
        return convertView;
    }

    /**
     * Fills the value column with length or weight formatted through string patterns for modes 1
     * and 2, or the user's leaderboard catch count for mode 3.
     */
    private void setValue(TextView view, UserCatch userCatch) {
        FishCatch fishCatch = userCatch.getFishCatch();
        switch (mode) {
            case 1:
                view.setText(getContext().getString(R.string.leaderboard_biggest_pattern,
                        fishCatch.getLengthInMeters()));
                break;

            case 2:
                view.setText(getContext().getString(R.string.leaderboard_heaviest_pattern,
                        fishCatch.getWeightInKg()));
                break;

            case 3:
                view.setText(String.valueOf(userCatch.getUser().getLeaderboardCatchesCount()));
                break;
        }
    }

    /**
     * Shows the icon for the current mode; it is called only for the first-place row.
     */
    private void showMedal(ImageView view) {
        switch (mode) {
            case 1:
                view.setImageResource(R.drawable.ic_record_length);
                break;

            case 2:
                view.setImageResource(R.drawable.ic_record_weight);
                break;

            case 3:
                view.setImageResource(R.drawable.ic_record_bait);
                break;
        }
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * Does not refresh the list, so rows already on screen change only when they are rebound, for
     * example after notifyDataSetChanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a listener, or when the tag is null or empty, such as for a user
        // with no profile picture.
        if (onImageSelectedListener != null) {
            String url = (String) v.getTag();

            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }
    
    /**
     * Like setMode, this affects only rows bound after the call.
     */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * Caches the five child views of a row; newInstance stores the holder as the row's tag.
     */
    private static final class Holder {
        ImageView medal;

        NetworkImageView image;

        TextView position;

        TextView name;

        TextView value;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.ladder_img);
            holder.medal = (ImageView) attach.findViewById(R.id.ladder_medal);
            holder.position = (TextView) attach.findViewById(R.id.ladder_position);
            holder.name = (TextView) attach.findViewById(R.id.ladder_name);
            holder.value = (TextView) attach.findViewById(R.id.ladder_value);
            attach.setTag(holder);
            return holder;
        }
    }
}
