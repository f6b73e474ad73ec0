/*
 * Lists fishing spots, showing each spot's thumbnail, name, follower count, catch count and a
 * follow checkbox. Toggling the checkbox sends a FollowSpotRequest and updates the Spot and the
 * current user's count of followed spots straight away. The error listener undoes those updates if
 * the request fails. A single requestRunning flag, shared by all rows, ignores further toggles
 * until the running request answers. A tap on a thumbnail sends the spot's full image address to
 * an optional OnImageSelectedListener.
 */
package com.zalvitro.adapter;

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
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.FollowSpotRequest;
import com.zalvitro.volley.VolleyHelper;

public class SpotsListAdapter extends ArrayAdapter<Spot> implements View.OnClickListener {

    private LayoutInflater inflater;
    private ImageLoader loader;
    private RequestQueue queue;
    /**
     * Shared by all rows. While true, checkbox changes send no request. Both the success listener
     * and the error listener clear it.
     */
    private boolean requestRunning = false;
    /**
     * When false, the checkbox is GONE and no listener is attached to it.
     */
    private boolean favoriteButtonVisible = true;
    private OnImageSelectedListener onImageSelectedListener;

    public SpotsListAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(getContext());
        queue = VolleyHelper.getQueue(context);
    }

    public void setFavoriteButtonVisible(boolean favoriteButtonVisible) {
        this.favoriteButtonVisible = favoriteButtonVisible;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Spot spot = getItem(position);
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spot_list_item, parent, false);
            holder = Holder.newInstance(view);
        } else {
            // A recycled view without a Holder tag gets a new Holder, so binding never uses a null
            // holder.
            holder = (Holder) view.getTag();
            if (holder == null) {
                holder = Holder.newInstance(view);
            }
        }
        // The old listener must be removed before setChecked below. Otherwise, restoring a
        // recycled row's checked state would send a follow request for the spot that row showed
        // before.
        holder.favorite.setOnCheckedChangeListener(null);
        holder.image.setImageUrl(spot.getThumbnail(), loader);
        holder.image.setDefaultImageResId(R.drawable.ic_spot_empty);
        // The tag holds the spot's full image address for onClick. The thumbnail above is only for
        // display.
        holder.image.setTag(spot.getImage());
        holder.image.setOnClickListener(this);

        holder.title.setText(spot.getName());
        holder.favorite.setChecked(spot.isFollowing());

        holder.followers.setText(String.valueOf(spot.getFollowersCount()));
        holder.caught.setText(String.valueOf(spot.getCatchesCount()));
        // Because the listener was removed above, a hidden checkbox is left with no listener at
        // all.
        if (!favoriteButtonVisible) {
            holder.favorite.setVisibility(View.GONE);
        } else {
            holder.favorite.setVisibility(View.VISIBLE);
            holder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // A toggle that comes while another request is in flight is ignored: no
                    // request is sent and the model does not change.
                    if (!requestRunning) {
                        Response.Listener<Void> listener = new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                notifyDataSetChanged();
                                requestRunning = false;
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                requestRunning = false;
                                // Undoes the local update. Example: checking a spot with 4
                                // followers showed 5; on error, 5 - 1 brings it back to 4, and the
                                // current user's spots-following count drops by one. For an
                                // uncheck, both counts go back up by one.
                                spot.setFollowing(!spot.isFollowing());
                                spot.setFollowersCount(spot.getFollowersCount() - (isChecked ? 1 : -1));
                                User currentUser = EntityCacheSession.getCurrentUser(getContext());
                                currentUser.setSpotsFollowingCount(currentUser.getSpotsFollowingCount() - (!isChecked ? -1 : 1));
                                notifyDataSetChanged();
                            }
                        };
                        // Set before queue.add, so a toggle that arrives before any response is
                        // ignored.
                        requestRunning = true;
                        FollowSpotRequest request = new FollowSpotRequest(getContext(), spot, isChecked, listener, errorListener);
                        if (isChecked) {
                            Toast.makeText(getContext(), R.string.spot_follow_message, Toast.LENGTH_SHORT).show();
                        }
                        queue.add(request);
                        // Local update, made without waiting for the server. Checking adds one to
                        // the spot's followers and one to the current user's spots-following
                        // count, and unchecking subtracts one from each.
                        spot.setFollowing(isChecked);
                        spot.setFollowersCount(spot.getFollowersCount() + (isChecked ? 1 : -1));
                        User currentUser = EntityCacheSession.getCurrentUser(getContext());
                        currentUser.setSpotsFollowingCount(currentUser.getSpotsFollowingCount() + (!isChecked ? -1 : 1));
                        // Rebinds the rows so the new counts show at once. If this adapter is
                        // nested in SpotLocationAdapter, the outer list is notified too.
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (onImageSelectedListener != null) {
            String url = (String) view.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * Child views of one row, looked up once per inflated row and stored as that row's tag.
     */
    private static final class Holder {
        NetworkImageView image;
        TextView title;
        TextView caught;
        TextView followers;
        CheckBox favorite;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.spot_img);
            holder.title = (TextView) attach.findViewById(R.id.spot_name);
            holder.caught = (TextView) attach.findViewById(R.id.spot_caught);
            holder.followers = (TextView) attach.findViewById(R.id.spot_followers);
            holder.favorite = (CheckBox) attach.findViewById(R.id.spot_favorite);
            attach.setTag(holder);
            return holder;
        }
    }
}
