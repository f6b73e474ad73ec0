/*
 * Adapts a sorted map from round number to label for a spinner. Because it is a TreeMap, positions
 * follow ascending round number no matter what order put is called in. SUMMARY_ITEM_ID is
 * Integer.MAX_VALUE, so an entry put under it sorts after every round. getItem and getItemPosition
 * convert between position and key by walking the map in order. Neither put nor clear calls
 * notifyDataSetChanged.
 */
package com.zalvitro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class ChallengeRoundsSpinnerAdapter extends BaseAdapter
{
  private Map<Integer, String> items = new TreeMap<>();
  private Context context;

  public static final int SUMMARY_ITEM_ID = Integer.MAX_VALUE;


  public ChallengeRoundsSpinnerAdapter(Context context)
  {
    this.context = context;

  }


  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Map.Entry<Integer, String> getItem(int position)
  {
    // Walks the entries in key order until the counter reaches position. For example, if keys 3, 1
    // and 2 were put, position 0 returns key 1.
    Set<Map.Entry<Integer, String>> set = items.entrySet();
    int i = 0;
    for(Map.Entry<Integer, String> e : set)
    {
      if(i++ == position)
        return e;
    }
    // Reached for a negative position or one at or past the map size.
    throw new IndexOutOfBoundsException();


  }

  @Override
  public long getItemId(int position)
  {
    Map.Entry<Integer, String> item = getItem(position);
    // The item id is the round number itself, not the position.
    return item.getKey().intValue();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // context must be an Activity, or this cast throws. A new view is inflated on every call and
    // convertView is ignored.
    View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
    TextView text = (TextView)v.findViewById(android.R.id.text1);
    text.setText(getItem(position).getValue());
    text.setTextColor(0xFFFFFFFF);
    return v;
  }

  public void put(int round, String value)
  {
    // Putting an existing round replaces its label and leaves the count unchanged.
    items.put(round, value);
  }

  /**
   * Does the reverse of getItem by counting keys in order until the round matches. Throws if the
   * round was never put.
   */
  public int getItemPosition(int round)
  {
    int i = 0;
    for(int k : items.keySet())
    {
      if(k == round)
        return i;
      ++i;
    }
    throw new NoSuchElementException();
  }

  public void clear()
  {
    items.clear();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    TextView text = (TextView)v.findViewById(android.R.id.text1);
    text.setText(getItem(position).getValue());
    text.setTextColor(0xFFFFFFFF);
    return v;
  }
}
