/*
 * Lists challenges. Each row shows a formatted number, a title and a date range, and is styled by
 * state. In-play rows get a green header, a visible arrow and enabled text. Future rows that are
 * not in play get disabled text and no arrow. All other rows get a blue header and arrow. A cup
 * image follows the user's prize. isEnabled uses the same state checks, so future rows that are
 * not in play cannot be selected.
 */
package com.zalvitro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.entity.Challenge;
import com.zalvitro.util.DateHelper;

import java.util.Collections;
import java.util.List;

public class ChallengesAdapter extends BaseAdapter
{

  private Context context;
  /**
   * Starts empty, so getCount returns 0 until setItems is called.
   */
  private List<Challenge> items = Collections.emptyList();

  public ChallengesAdapter(Context context)
  {

    this.context = context;

  }

  /**
   * Keeps the caller's list reference without copying it or notifying observers.
   */
  public void setItems(List<Challenge> items)
  {
    this.items = items;
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The row id comes from the challenge, so it follows the item rather than its position.
    return ((Challenge) getItem(position)).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;

    if (convertView == null)
    {
      // context must be an Activity for this cast to succeed.
      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.challenge_list_item, parent, false);

      holder = new ViewHolder();

      holder.challengeNumber = (TextView) convertView.findViewById(R.id.txt_challenge_number);
      holder.challengeTitle = (TextView) convertView.findViewById(R.id.txt_challenge_title);
      holder.challengeDuration = (TextView) convertView.findViewById(R.id.txt_challenge_duration);
      holder.challengeInPlay =  convertView.findViewById(R.id.txt_challenge_in_play);
      holder.challengeCup = (ImageView)convertView.findViewById(R.id.img_challenge_cup)    ;
      holder.header = convertView.findViewById(R.id.header);
      holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);



      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Challenge challenge = (Challenge) getItem(position);

    // Formats the challenge number into the string pattern resource.
    holder.challengeNumber.setText(context.getString(R.string.challenge_number_pattern, challenge.getNumber()));
    holder.challengeTitle.setText(challenge.getName());
    holder.challengeDuration.setText(DateHelper.makeDateString(challenge.getStartDate(), challenge.getEndDate()));


    // In play is checked before future, so a challenge flagged as both gets the in-play styling.
    // This matches isEnabled, which allows it.
    if (challenge.isInPlay())
    {
      holder.challengeInPlay.setVisibility(View.VISIBLE);
      holder.header.setBackgroundResource(R.drawable.challenge_item_header_green);
      holder.header.setEnabled(true);
      holder.arrow.setImageResource(R.drawable.ic_arrow_right_green);
      holder.arrow.setVisibility(View.VISIBLE);

      holder.challengeNumber.setEnabled(true);
      holder.challengeTitle.setEnabled(true);
      holder.challengeDuration.setEnabled(true);
    }
    else if (challenge.isFuture())
    {
      // This branch only changes enabled state and visibility, and never sets the header
      // background.
      holder.challengeInPlay.setVisibility(View.GONE);
      holder.header.setEnabled(false);
      holder.arrow.setVisibility(View.GONE);

      holder.challengeNumber.setEnabled(false);
      holder.challengeTitle.setEnabled(false);
      holder.challengeDuration.setEnabled(false);
    }
    else
    {
      holder.challengeInPlay.setVisibility(View.GONE);
      holder.header.setBackgroundResource(R.drawable.challenge_item_header_blue);
      holder.header.setEnabled(true);
      holder.arrow.setImageResource(R.drawable.ic_arrow_right_blue);
      holder.arrow.setVisibility(View.VISIBLE);

      holder.challengeNumber.setEnabled(true);
      holder.challengeTitle.setEnabled(true);
      holder.challengeDuration.setEnabled(true);
    }

    // Calling equals on the literal handles a null prize, which simply falls through to the hidden
    // cup.
    if("gold".equals(challenge.getUserPrize()))
    {
      holder.challengeCup.setImageResource(R.drawable.cup_gold);
      holder.challengeCup.setVisibility(View.VISIBLE);
    }
    else if("silver".equals(challenge.getUserPrize()))
    {
      holder.challengeCup.setImageResource(R.drawable.cup_silver);
      holder.challengeCup.setVisibility(View.VISIBLE);
    }
    else if("bronze".equals(challenge.getUserPrize()))
    {
      holder.challengeCup.setImageResource(R.drawable.cup_bronze);
      holder.challengeCup.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.challengeCup.setVisibility(View.GONE);
    }


    // Sets the same visibility the state branches already chose, based only on isInPlay.
    holder.challengeInPlay.setVisibility(challenge.isInPlay() ? View.VISIBLE : View.GONE);

    return convertView;
  }

  @Override
  public boolean isEnabled(int position)
  {
    Challenge item = (Challenge)getItem(position);
    // A future challenge that is not in play gives false. A past challenge gives true, and so does
    // an in-play one.
    return !item.isFuture() || item.isInPlay();
  }

  private class ViewHolder
  {
    TextView challengeNumber;
    TextView challengeTitle;
    TextView challengeDuration;
    View challengeInPlay;
    ImageView challengeCup;
    View header;
    ImageView arrow;
  }

}
