/*
 * Shows comments as rows with the author's thumbnail, name, text and a medium-length date and
 * time. Tapping a thumbnail sends the author's full profile picture address, stored in the image
 * view's tag, to the registered listener. The bordered flag picks top, middle or bottom
 * backgrounds by position. When it is off, the layout keeps its own background.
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
import com.zalvitro.entity.Comment;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;

public class CommentAdapter
    extends ArrayAdapter<Comment>
    implements View.OnClickListener {

  private DateFormat dateFormat;

  private LayoutInflater inflater;
  private ImageLoader loader;

  private OnImageSelectedListener onImageSelectedListener;
  private boolean bordered;


  public CommentAdapter(Context context) {
    // Passes resource 0 because getView always inflates its own layout.
    super(context, 0);

    // Built once with the default locale and reused for every row.
    dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    inflater = LayoutInflater.from(context);
    loader = VolleyHelper.getImageLoader(getContext());

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Comment comment = getItem(position);

    Holder holder;
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
      holder = Holder.newInstance(convertView);

    }
    else {
      holder = (Holder)convertView.getTag();
      // A recycled view that carries no holder tag gets one built now.
      if(holder == null) {
        holder = Holder.newInstance(convertView);
      }
    }
    if (bordered) {
      // Unlike the ladder adapter, there is no single-row case. A list of one comment gets the top
      // background.
      if (position == 0) {
        convertView.setBackgroundResource(R.drawable.bg_item_top_bordered);
      }
      else if (position == getCount() - 1) {
        convertView.setBackgroundResource(R.drawable.bg_item_bottom_bordered);
      }
      else {
        convertView.setBackgroundResource(R.drawable.bg_item_middle_bordered);
      }
    }

    holder.image.setImageUrl(comment.getUser().getThumbnail(), loader);
    holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
    // The thumbnail is loaded, but the tag holds the full profile picture address for onClick.
    holder.image.setTag(comment.getUser().getProfilePicture());
    holder.image.setOnClickListener(this);
    holder.name.setText(comment.getUser().getName());
    holder.comment.setText(comment.getText());
    holder.date.setText(dateFormat.format(comment.getDate()));

    return convertView;

  }

  public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
    this.onImageSelectedListener = onImageSelectedListener;
  }

  /**
   * Does nothing when no listener is set or the tag is null or empty.
   */
  public void onClick(View v) {
    if (onImageSelectedListener != null) {
      String picture = (String) v.getTag();

      if (!TextUtils.isEmpty(picture)) {
        onImageSelectedListener.onImageSelected(picture);
      }
    }

  }

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  private static final class Holder {
    NetworkImageView image;
    TextView name;
    TextView comment;
    TextView date;


    private static Holder newInstance(View attach) {
      Holder holder = new Holder();

      holder.image = (NetworkImageView) attach.findViewById(R.id.comment_img);
      holder.name = (TextView) attach.findViewById(R.id.comment_name);
      holder.comment = (TextView) attach.findViewById(R.id.comment_comment);
      holder.date = (TextView) attach.findViewById(R.id.comment_date);
      attach.setTag(holder);

      return holder;

    }
  }
}
