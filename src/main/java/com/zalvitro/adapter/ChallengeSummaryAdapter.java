/*
 * Shows one row per round with its number, points total, rank and four challenge slots. Each slot
 * shows a cup image for a gold, silver or bronze prize, and otherwise shows its text view.
 * setItems swaps in the caller's list without notifying observers, and getView reads straight from
 * that list. Child views are looked up once per inflated row and cached in a ViewHolder stored as
 * the row's tag.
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
import com.zalvitro.entity.Round;

import java.util.Collections;
import java.util.List;

public class ChallengeSummaryAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Starts empty, so getCount returns 0 until setItems is called.
   */
  private List<Round> items = Collections.emptyList();



  private class ViewHolder
  {
    TextView number;
    /**
     * Index i of challenges and cups belongs to challenge number i + 1.
     */
    TextView challenges[] = new TextView[4];
    ImageView cups[] = new ImageView[4];
    TextView pts;
    TextView rank;
  }

  public ChallengeSummaryAdapter(Context context)
  {
    this.context = context;

  }

  /**
   * Keeps the caller's list reference as it is. Later changes to that list show up the next time
   * the list redraws.
   */
  public void setItems(List<Round> items)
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
    // Uses the position as the id, so ids follow the list order, not the round.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;

    if (convertView == null)
    {
      // context must be an Activity for this cast to succeed.
      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_challenge_summary_item, parent, false);

      holder = new ViewHolder();
      holder.number = (TextView) convertView.findViewById(R.id.number);
      holder.challenges[0] = (TextView)convertView.findViewById(R.id.chal0);
      holder.challenges[1] = (TextView)convertView.findViewById(R.id.chal1);
      holder.challenges[2] = (TextView)convertView.findViewById(R.id.chal2);
      holder.challenges[3] = (TextView)convertView.findViewById(R.id.chal3);
      holder.cups[0] = (ImageView)convertView.findViewById(R.id.cup0);
      holder.cups[1] = (ImageView)convertView.findViewById(R.id.cup1);
      holder.cups[2] = (ImageView)convertView.findViewById(R.id.cup2);
      holder.cups[3] = (ImageView)convertView.findViewById(R.id.cup3);
      holder.pts = (TextView)convertView.findViewById(R.id.pts);
      holder.rank = (TextView)convertView.findViewById(R.id.rank);

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Round round = items.get(position);

    // String concatenation turns the numbers into text, since a bare int passed to setText would
    // be treated as a resource id.
    holder.number.setText(""+round.getNumber());

    holder.pts.setText(""+round.getPointsTotal());
    holder.rank.setText(round.getRank());

    // A challenge number outside 1 to 4 would index past the four-element arrays.
    for (Challenge chal : round.getChallengesList()){
      TextView txt = holder.challenges[chal.getNumber()-1];
      ImageView img = holder.cups[chal.getNumber()-1];
        // Every branch sets both views, so a recycled slot is fully restored. A null prize would
        // throw in this String switch.
        switch (chal.getUserPrize()){
          case "gold":
            img.setImageResource(R.drawable.cup_gold);
            img.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
            break;
          case "silver":
            img.setImageResource(R.drawable.cup_silver);
            img.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
            break;
          case "bronze":
            img.setImageResource(R.drawable.cup_bronze);
            img.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
            break;
          default:
            img.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
            break;
        }




    }

    return convertView;
  }
}
