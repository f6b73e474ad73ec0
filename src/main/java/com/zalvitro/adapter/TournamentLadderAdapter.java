/*
 * Fills the rows of a paged tournament leaderboard, one TournamentLeaderboardUser per row, and
 * opens that user's tournament entries when a row is clicked. getView reuses rows through a Holder
 * kept in the view's tag. It picks a background from the bordered flag and the row's place in the
 * list, and loads the profile picture through the Volley image loader. It then passes the
 * mode-specific columns to setValue. The mode string, set in the constructor or by setMode,
 * decides which stats show. getView stores each row's adapter position in a tag that onClick reads
 * back to find the clicked user.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentLeaderboardUser;
import com.zalvitro.fragment.TournamentEntriesFragment;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;

public class TournamentLadderAdapter extends PagedAdapter<TournamentLeaderboardUser> implements View.OnClickListener {

    private LayoutInflater inflater;
    private ImageLoader loader;
    /**
     * When true, rows get top, middle and bottom border backgrounds so the list reads as one
     * framed block; when false, which is the default until setBordered is called, every row gets
     * the same background.
     */
    private boolean bordered;
    private OnImageSelectedListener onImageSelectedListener;
    /**
     * Passed unchanged into every launch intent so the entries screen knows which tournament the
     * clicked user belongs to.
     */
    private Tournament tournament;
    private String mode;

    public TournamentLadderAdapter(Context context, String mode, OnNextPageListener onNextPageListener, Tournament tournament) {
        super(context, onNextPageListener);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        this.tournament = tournament;
        this.mode = mode;
    }

    @Override
    public View getView(Context ctx, int position, View convertView, ViewGroup parent) {
        TournamentLeaderboardUser catchLadderUser = getItem(position);
        Holder holder ;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.tournament_leaderboard_list_item, parent, false);
            holder = Holder.newInstance(convertView);
        } else {
            holder = (Holder) convertView.getTag();
            // A reused view that carries no Holder tag gets one built here instead of failing on a
            // null holder later.
            if (holder == null){
                holder = Holder.newInstance(convertView);
            }
        }
        if (!bordered) {
            convertView.setBackgroundResource(R.drawable.bg_profile_detailed_item);
        } else {
            // The top check runs first, so a one-row list (getCount 1) gets the top border; with
            // three rows, positions 0, 1 and 2 get top, middle and bottom.
            if (position == 0){
                convertView.setBackgroundResource(R.drawable.bg_item_top_bordered);
            } else if (position == getCount() - 1){
                convertView.setBackgroundResource(R.drawable.bg_item_bottom_bordered);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_item_middle_bordered);
            }
        }
        // Only a value that parses with a host, such as an http URL, is loaded; a bare path or an
        // empty string has no host and takes the null branch.
        if (Uri.parse(catchLadderUser.getProfilePicture()).getHost() != null) {
            holder.image.setImageUrl(catchLadderUser.getProfilePicture(), loader);
        } else {
            // Setting null instead of skipping the call replaces the URL a reused row last had, so
            // the previous user's picture does not stay on this row.
            holder.image.setImageUrl(null, loader);
        }
        holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        // Rewritten on every bind because reused rows move to new positions; onClick relies on
        // this tag to map a clicked view back to its item.
        holder.positionInTag.setTag(position);
        // Shows the rank from the data, not the adapter position, so the two can differ.
        holder.position.setText(String.valueOf(catchLadderUser.getLeaderboardPosition()));
        holder.name.setText(catchLadderUser.getName());
        setValue(holder, catchLadderUser);
        return convertView;
    }

    /**
     * mode must be non-null, since a switch on a null String throws; a mode that matches no case
     * leaves these four views with whatever a reused row last showed.
     */
    private void setValue(Holder holder, TournamentLeaderboardUser catchLadderUser) {
        switch (mode){
            case "biggest_bag":
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(getContext().getString(R.string.tournament_leaderboard_biggest_bag_pattern, catchLadderUser.getLeaderboardCatchesCount()));
                holder.valueInfo.setText(getContext().getString(R.string.tournament_leaderboard_biggest_bag_pattern, catchLadderUser.getLeaderboardCatchesCount()));
                // The cast drops any fraction rather than rounding, so a length of 45.8 is shown
                // as 45.
                holder.finalValue.setText((int) catchLadderUser.getLeaderboardLengthCaught() + "");
                holder.valuePoints.setText(getContext().getString(R.string.tournament_leaderboard_longest_pattern_cm));
                break;
            case "longest_catch":
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(DateHelper.makeDateStringLadder(catchLadderUser.getLeaderboardCatchDate()));
                holder.valueInfo.setText(DateHelper.makeDateStringLadder(catchLadderUser.getLeaderboardCatchDate()));
                holder.finalValue.setText((int) catchLadderUser.getLeaderboardLengthCaught() + "");
                holder.valuePoints.setText(getContext().getString(R.string.tournament_leaderboard_longest_pattern_cm));
                break;
            case "game_fish":
                // GONE removes the view from the layout; the other modes set it back to VISIBLE
                // because rows are reused across modes.
                holder.value.setVisibility(View.GONE);
                holder.valueInfo.setText("");
                holder.finalValue.setText(catchLadderUser.getLeaderboardCatchesCount() + "");
                holder.valuePoints.setText(getContext().getString(R.string.tournament_leaderboard_biggest_bag_catches));
                break;
        }
    }


    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * Only rows bound after this call use the new mode; rows already on screen keep their values
     * until the list binds them again.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // v must contain the view with this id, tagged with a position by getView; the Integer tag
        // is unboxed, so an untagged view would throw.
        int position = (int) v.findViewById(R.id.tournament_user_id_in_tag).getTag();
        Intent i = DetailedActivity.getLaunchIntent(getContext(), TournamentEntriesFragment.class, null, getItem(position).getName(), true);
        i.putExtra("tournament", tournament);
        // The entries screen gets the clicked user's id next to the tournament, which together
        // select whose entries to show.
        i.putExtra("user_id", getItem(position).getId());
        getContext().startActivity(i);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * Holds the row's child views, looked up once at inflation so later binds skip findViewById.
     */
    private static final class Holder{
        TextView finalValue;
        RelativeLayout positionInTag;
        NetworkImageView image;
        ImageView medal;
        TextView position;
        TextView name;
        TextView value;
        TextView valueInfo;
        TextView valuePoints;

        /**
         * Attaches the new holder to the view's tag, which is how getView finds it again when the
         * row is reused.
         */
        private static Holder newInstance(View attach){
            Holder holder = new Holder();
            holder.positionInTag = (RelativeLayout) attach.findViewById(R.id.tournament_user_id_in_tag);
            holder.image = (NetworkImageView) attach.findViewById(R.id.tournament_ladder_img);
            holder.position = (TextView) attach.findViewById(R.id.tournament_ladder_position);
            holder.name = (TextView) attach.findViewById(R.id.tournament_ladder_name);
            holder.value = (TextView) attach.findViewById(R.id.tournament_ladder_value);
            holder.finalValue = (TextView) attach.findViewById(R.id.tournament_ladder_final_value);
            holder.valueInfo = (TextView) attach.findViewById(R.id.tournament_ladder_info);
            holder.valuePoints = (TextView) attach.findViewById(R.id.tournament_ladder_points);
            attach.setTag(holder);
            return holder;
        }
    }
}
