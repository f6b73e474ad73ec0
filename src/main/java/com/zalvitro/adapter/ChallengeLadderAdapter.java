/*
 * Binds paged leaderboard users to list rows. Each row shows a picture, the leaderboard rank, the
 * name and the point total, plus four challenge slots that each show either a placeholder or a
 * prize cup. getView inflates a row or reuses one, picks a background from the bordered and
 * withHeader flags and the row's place in the list, then fills the views through setValue. It also
 * stores the row's adapter position as a tag on an inner layout. onClick reads that tag back to
 * find the user and opens a detail screen with the round and that user as extras.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.ChallengeLeaderboardUser;
import com.zalvitro.entity.Round;
import com.zalvitro.fragment.ChallengeLeaderboardEntriesFragment;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

public class ChallengeLadderAdapter
    extends PagedAdapter<ChallengeLeaderboardUser>
    implements View.OnClickListener {

  private LayoutInflater inflater;
  private ImageLoader loader;

  /**
   * When false, every row gets the plain detailed-item background. When true, the background
   * depends on where the row sits in the list.
   */
  private boolean bordered;
  /**
   * When true, row 0 gets the middle or bottom background instead of the top one, so the rounded
   * top edge is left to a header above the list.
   */
  private boolean withHeader;

  private OnImageSelectedListener onImageSelectedListener;

  private Round round;


  public ChallengeLadderAdapter(
      Context context, OnNextPageListener listener, Round round) {

    super(context, listener);

    inflater = LayoutInflater.from(context);
    loader = VolleyHelper.getImageLoader(getContext());

    this.round = round;

  }

  @Override
  public View getView(Context context, int position, View convertView, ViewGroup parent) {
    ChallengeLeaderboardUser user = getItem(position);

    Holder holder;
    // A fresh row gets a Holder, which tags itself onto the view. A recycled row must already
    // carry that tag, because the cast below reads it without a null check.
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.challenge_leaderboard_list_item, parent, false);
      holder = Holder.newInstance(convertView);

    } else {
      holder = (ChallengeLadderAdapter.Holder)convertView.getTag();

    }

    // Bordered View
    if (!bordered) {
      convertView.setBackgroundResource(R.drawable.bg_profile_detailed_item);
    } else {
      // A list of one row always gets the single bordered shape, whether or not a header is set.
      if (getCount() == 1) // SINGLE
      {
        convertView.setBackgroundResource(R.drawable.bg_item_single_bordered);
      } else {

        // With 3 rows and no header, positions 0, 1 and 2 get top, middle and bottom. With a
        // header, position 0 gets middle instead.
        if (!withHeader && position == 0) // TOP
        {
          convertView.setBackgroundResource(R.drawable.bg_item_top_bordered);
        } else if (position == getCount() - 1) // BOTTOM
        {
          convertView.setBackgroundResource(R.drawable.bg_item_bottom_bordered);
        } else // MIDDLE
        {
          convertView.setBackgroundResource(R.drawable.bg_item_middle_bordered);
        }
      }
    }

    holder.image.setImageUrl(user.getProfilePicture(), loader);
    holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
    // The adapter position, not the rank, goes into the tag, because onClick passes it back to
    // getItem.
    holder.positionInTag.setTag(position);
    // Shows the user's leaderboard rank from the data, which can differ from the row's adapter
    // position.
    holder.position.setText(String.valueOf(user.getLeaderboardPosition()));
    holder.name.setText(user.getName());

    setValue(holder, user);

    return convertView;
  }

  /**
   * Fills the points total and the four challenge slots.
   */
  private void setValue(ChallengeLadderAdapter.Holder holder, ChallengeLeaderboardUser user) {
      holder.finalValue.setText("" + user.getPointsTotal());


      int i;
      // Recycled rows may still show cups from another user, so every slot is first reset to
      // placeholder-visible and cup-hidden.
      for (i = 0; i < 4; ++i) {
          holder.chal[i].setVisibility(View.VISIBLE);
          holder.cup[i].setVisibility(View.GONE);
      }

      for (Challenge chal : user.getChallenges()) {
          // Challenge numbers 1 to 4 map to slots 0 to 3. A number outside that range would index
          // past the four-element arrays.
          i = chal.getNumber() - 1;
          // Switching on a String throws on null, so getUserPrize must not be null here. Any other
          // prize value falls to default and leaves the slot as the reset placeholder.
          switch (chal.getUserPrize()) {
              case "gold":
                  holder.chal[i].setVisibility(View.GONE);
                  holder.cup[i].setImageResource(R.drawable.cup_gold);
                  holder.cup[i].setVisibility(View.VISIBLE);

                  break;
              case "silver":
                  holder.chal[i].setVisibility(View.GONE);
                  holder.cup[i].setImageResource(R.drawable.cup_silver);
                  holder.cup[i].setVisibility(View.VISIBLE);

                  break;
              case "bronze":
                  holder.chal[i].setVisibility(View.GONE);
                  holder.cup[i].setImageResource(R.drawable.cup_bronze);
                  holder.cup[i].setVisibility(View.VISIBLE);
                  break;

              default:
          }
      }

  }



  public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
    this.onImageSelectedListener = onImageSelectedListener;
  }

  /**
   * Looks up the tagged layout inside v, so v must be the row or contain it. The tag is unboxed to
   * the int position stored by getView.
   */
  public void onClick(View v) {
    int userPosition = (int) v.findViewById(R.id.challenge_user_id_in_tag).getTag();
    // The detail screen is titled with the user's name and hosts the entries fragment for that
    // user.
    Intent i = DetailedActivity.getLaunchIntent(
            getContext(), ChallengeLeaderboardEntriesFragment.class,
            null, getItem(userPosition).getName(), true);

    i.putExtra("round",round);
    i.putExtra("user", getItem(userPosition));
    getContext().startActivity(i);




  }

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  public void setWithHeader(boolean withHeader) {
    this.withHeader = withHeader;
  }

  public boolean isWithHeader() {
    return withHeader;
  }

  /**
   * Caches the row's child views so recycled rows skip repeated findViewById calls.
   */
  private static final class Holder {
    RelativeLayout positionInTag;
    // used to get the position of the clicked row

    NetworkImageView image;
    TextView position;
    TextView name;
    TextView valuePoints;
    TextView finalValue;
    /**
     * Slot i in both arrays belongs to challenge number i + 1.
     */
    View[] chal = new View[4];
    ImageView[] cup = new ImageView[4];

    ImageView medal;


    private static Holder newInstance(View attach) {
      Holder holder = new Holder();
      holder.positionInTag = (RelativeLayout) attach.findViewById(R.id.challenge_user_id_in_tag);
          holder.image = (NetworkImageView) attach.findViewById(R.id.challenge_ladder_img);
          holder.position = (TextView) attach.findViewById(R.id.challenge_ladder_position);
          holder.name = (TextView) attach.findViewById(R.id.challenge_ladder_name);
          holder.valuePoints = (TextView) attach.findViewById(R.id.challenge_ladder_points);
          holder.finalValue = (TextView) attach.findViewById(R.id.challenge_ladder_final_value);
          holder.chal[0] = attach.findViewById(R.id.chal0);
          holder.chal[1] = attach.findViewById(R.id.chal1);
          holder.chal[2] = attach.findViewById(R.id.chal2);
          holder.chal[3] = attach.findViewById(R.id.chal3);
          holder.cup[0] = (ImageView) attach.findViewById(R.id.cup0);
          holder.cup[1] = (ImageView) attach.findViewById(R.id.cup1);
          holder.cup[2] = (ImageView) attach.findViewById(R.id.cup2);
          holder.cup[3] = (ImageView) attach.findViewById(R.id.cup3);
      // getView reads this tag back when it reuses the row.
      attach.setTag(holder);

      return holder;


    }


  }
}
