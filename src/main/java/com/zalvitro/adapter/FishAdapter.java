/*
 * Binds a list of Fish into rows that show a name, a thumbnail and a follow checkbox, and turns
 * checkbox toggles into follow or unfollow requests on a shared Volley queue. getView reuses rows
 * through a Holder kept in each view's tag. It updates the Fish model before the server answers
 * and reverts that change in the error callback. Tapping a thumbnail makes onClick pass the URL
 * stored in the image's tag to an OnImageSelectedListener. The requestRunning flag is shared by
 * all rows, so only one follow request is in flight at a time.
 */
package com.zalvitro.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.FollowFishRequest;
import com.zalvitro.volley.VolleyHelper;

public class FishAdapter extends ArrayAdapter<Fish> implements View.OnClickListener {

    /**
     * Intent extra key read in the constructor; when the extra is true, follow checkboxes are
     * hidden.
     */
    private static final String TAG_FOLLOWLESS_FRAGMENT = "followless";

    private LayoutInflater inflater;

    private ImageLoader loader;

    private RequestQueue queue;

    private OnImageSelectedListener onImageSelectedListener;

    private View.OnClickListener favClickListener;

    /**
     * Set when a follow request is queued and cleared by either callback; while it is true,
     * checkbox changes in any row send no request.
     */
    private boolean requestRunning = false;

    private boolean followless = false;

    public FishAdapter(Context context) {
        super(context, R.layout.fish_list_item);

        // The context must be an Activity or the cast throws; the flag is read once and stays
        // fixed for the adapter's life.
        followless = (((Activity) context).getIntent().getBooleanExtra(TAG_FOLLOWLESS_FRAGMENT, false));

        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        queue = VolleyHelper.getQueue(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Fish fish = getItem(position);

        final Holder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fish_list_item, parent, false);
            holder = Holder.newInstance(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (followless) {
            holder.favorite.setVisibility(View.GONE);
        }
        // Cleared before setChecked so that binding a recycled row does not fire the previous
        // fish's listener and send a request for that fish.
        holder.favorite.setOnCheckedChangeListener(null);
        holder.title.setText(fish.getName());
        holder.image.setDefaultImageResId(R.drawable.fish_placeholder);
        holder.image.setImageUrl(fish.getThumbnail(), loader);
        // This tag is what onClick hands to the listener: the first full image when the fish has
        // any, otherwise the thumbnail.
        holder.image.setTag(fish.getImages().size() != 0 ? fish.getImages().get(0) : fish.getThumbnail());
        holder.image.setOnClickListener(this);
        holder.favorite.setChecked(fish.isFollowing());
        holder.favorite
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        if (!requestRunning) {
                            Response.Listener<Void> listener = new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    notifyDataSetChanged();

                                    requestRunning = false;
                                }
                            };

                            // Undoes the change made after queuing: with a checked box the count
                            // drops by one, otherwise it rises by one, so 10 becomes 11 on follow
                            // and returns to 10 on failure.
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    requestRunning = false;

                                    fish.setFollowing(!fish.isFollowing());
                                    fish.setFollowersCount(fish.getFollowersCount() - ((!isChecked) ? -1 : 1));

                                    notifyDataSetChanged();
                                }
                            };

                            requestRunning = true;
                            // Built with the new checkbox state, which decides whether the request
                            // follows or unfollows.
                            FollowFishRequest request = new FollowFishRequest(getContext(), fish, isChecked, listener,
                                    errorListener);

                            if (isChecked) {
                                Toast.makeText(getContext(), R.string.fish_follow_message, Toast.LENGTH_SHORT).show();
                            }
                            queue.add(request);
                            
                            // The model changes right after queuing rather than on success, so the
                            // list updates at once; notifyDataSetChanged rebinds rows, which sets
                            // each checkbox from isFollowing.
                            fish.setFollowing(isChecked);
                            fish.setFollowersCount(fish.getFollowersCount() + ((isChecked) ? 1 : -1));
                            notifyDataSetChanged();
                            
                            // Optional hook, run only after the local update has been made.
                            if (favClickListener != null) {
                                favClickListener.onClick(buttonView);
                            }
                        }
                    }
                });

        return convertView;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no listener is set or when the tag is null or empty.
        if (onImageSelectedListener != null) {
            String url = (String) v.getTag();

            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    public void setFavClickListener(View.OnClickListener favClickListener) {
        this.favClickListener = favClickListener;
    }

    /**
     * Caches the three child views of a row; newInstance stores the holder as the row's tag so
     * recycled rows skip findViewById.
     */
    private static final class Holder {
        NetworkImageView image;

        TextView title;

        CheckBox favorite;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.fish_img);
            holder.title = (TextView) attach.findViewById(R.id.fish_title);
            holder.favorite = (CheckBox) attach.findViewById(R.id.fish_favorite);
            attach.setTag(holder);
            return holder;
        }
    }
}
