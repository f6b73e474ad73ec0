/*
 * Shows a list of Facebook users, one row per user, with the name in a checked text view and a
 * profile picture. The 100×100 picture is loaded from a Graph API address built from the user's
 * id. An address for the 512×512 picture goes into the image view's tag, and tapping the image
 * passes it to the registered listener. Rows reuse a holder cached in the view tag, and a holder
 * is rebuilt if a recycled view has none.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.FacebookUser;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

import java.util.List;

public class FacebookUserAdapter extends ArrayAdapter<FacebookUser>
    implements View.OnClickListener {

  private LayoutInflater inflater;
  private ImageLoader loader;

  private OnImageSelectedListener onImageSelectedListener;

  public FacebookUserAdapter(Context context, List<FacebookUser> items) {
    // Passes resource 0 because getView inflates its own layout.
    super(context, 0, items);

    inflater = LayoutInflater.from(context);
    loader = VolleyHelper.getImageLoader(context);

  }

  public View getView(int position, View convertView, ViewGroup parent) {
    FacebookUser facebookUser = getItem(position);

    Holder holder;
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.facebook_user_list_item, parent, false);
      holder = Holder.newInstance(convertView);

    }
    else {
      holder = (Holder)convertView.getTag();
      // A recycled view with no holder tag gets one built and attached here.
      if(holder == null) {
        holder = Holder.newInstance(convertView);
      }
    }

    holder.title.setText(facebookUser.getName());
    // The user id is joined into the request path as it is. The small size is used for the list
    // image.
    holder.image.setImageUrl("https://graph.facebook.com/" + facebookUser.getId() + "/picture?width=100&height=100", loader);
    // The larger size is kept for onClick, so the list only downloads the small version.
    holder.image.setTag("https://graph.facebook.com/" + facebookUser.getId() + "/picture?width=512&height=512");
    holder.image.setOnClickListener(this);

    return convertView;
  }

  public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
    this.onImageSelectedListener = onImageSelectedListener;
  }

  /**
   * Does nothing when no listener is set or the tag is null or empty.
   */
  public void onClick(View v) {
    if(onImageSelectedListener != null) {
      String picture = (String)v.getTag();

      if(!TextUtils.isEmpty(picture)) {
        onImageSelectedListener.onImageSelected(picture);
      }
    }

  }

  private static final class Holder {
    CheckedTextView title;
    NetworkImageView image;
    TextView marker;

    private static Holder newInstance(View attach) {
      Holder holder = new Holder();

      // The casts require the layout's views to have these exact types.
      holder.title = (CheckedTextView)attach.findViewById(R.id.fb_user_title);
      holder.image = (NetworkImageView)attach.findViewById(R.id.fb_user_img);
      holder.marker = (TextView)attach.findViewById(R.id.fb_user_marker);

      attach.setTag(holder);

      return holder;

    }
  }
}
