/*
 * Shows users in a paged list, filling each recycled row with the user's picture, name, catch
 * count, follower count and total weight, plus a checkbox to follow or unfollow that user. When
 * the checkbox is toggled, the adapter sends a FollowUserRequest and updates the User and the
 * current user's following count straight away. The error listener undoes those updates if the
 * request fails. A single requestRunning flag, shared by every row, makes further toggles do
 * nothing until the running request answers. A tap on a profile picture sends the full picture
 * address, kept in the image view's tag, to an optional OnImageSelectedListener.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.FollowUserRequest;
import com.zalvitro.util.FishMeasureHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

public class PeopleAdapter extends PagedAdapter<User> implements View.OnClickListener {

    private LayoutInflater inflater;
    private RequestQueue queue;
    private ImageLoader loader;
    /**
     * Shared by all rows. While true, a checkbox change in any row sends no request. Both the
     * success listener and the error listener clear it.
     */
    private boolean requestRunning = false;
    private NumberFormat weightFormat;
    private OnImageSelectedListener onImageSelectedListener;
    /**
     * When false, the follow checkbox is GONE in every row. When true, it is hidden (INVISIBLE)
     * only in the signed-in user's own row.
     */
    private boolean showFollowButton = true;

    /**
     * Optional callback, called with the checkbox after a follow toggle has been queued and
     * applied locally.
     */
    private View.OnClickListener favClickListener;

    public PeopleAdapter(Context ctx, PagedAdapter.OnNextPageListener onNextPageListener) {
        super(ctx, onNextPageListener);
        // Pattern read from a string resource. It formats each user's total weight after
        // conversion to kilograms.
        weightFormat = new DecimalFormat(ctx.getString(R.string.weight_format));
        queue = VolleyHelper.getQueue(ctx);
        inflater = LayoutInflater.from(ctx);
        loader = VolleyHelper.getImageLoader(getContext());
    }

    /**
     * Wraps the given users into one PeoplePage and appends it through addPage, so callers can add
     * rows from plain User objects.
     */
    public void addPageItems(User... users) {
        PeoplePage page = new PeoplePage();
        page.setUsers(Arrays.asList(users));
        addPage(page);
    }

    @Override
    public View getView(final Context ctx, int position, View view, ViewGroup parent) {
        final User user = getItem(position);
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.people_list_item, parent, false);
            holder = Holder.newInstance(view);
        } else {
            // A recycled row normally carries its Holder as a tag. A row without one gets a new
            // Holder below, so binding never uses a null holder.
            holder = (Holder) view.getTag();
            if (holder == null) {
                holder = Holder.newInstance(view);
            }
        }
        // The old listener must be removed before setChecked below. Otherwise, restoring the
        // checked state of a recycled row would send a follow request for the user who was shown
        // in it before.
        holder.favorite.setOnCheckedChangeListener(null);
        double weight = FishMeasureHelper.getWeightInKg(user.getTotalWeightCaught());

        holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        holder.image.setImageUrl(user.getThumbnail(), loader);
        holder.image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        // The tag holds the full profile picture address, which onClick passes to the image
        // listener. The thumbnail is used only for display.
        holder.image.setTag(user.getProfilePicture());
        holder.image.setOnClickListener(this);

        holder.favorite.setChecked(user.isFollowing());
        holder.name.setText(user.getName());
        holder.caught.setText(String.valueOf(user.getCatchesCount()));
        holder.followers.setText(String.valueOf(user.getFollowersCount()));
        holder.weight.setText(weightFormat.format(weight));

        if (showFollowButton) {
            if (EntityCacheSession.isCurrentUser(getContext(), user)) {
                // INVISIBLE rather than GONE keeps the checkbox's space, so the signed-in user's
                // row lines up with the others.
                holder.favorite.setVisibility(View.INVISIBLE);
            } else {
                holder.favorite.setVisibility(View.VISIBLE);
            }
        } else {
            holder.favorite.setVisibility(View.GONE);
        }
        holder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
                // A toggle that comes while another request is in flight is ignored: no request is
                // sent and nothing in the model changes.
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
                            // Undoes the local update made after queue.add. Example: checking a
                            // user with 10 followers showed 11; on error, 11 - 1 brings it back to
                            // 10, and the current user's following count drops by one. For an
                            // uncheck, both counts go back up by one.
                            user.setFollowing(!user.isFollowing());
                            user.setFollowersCount(user.getFollowersCount() - (isChecked ? 1 : -1));
                            User currentUser = EntityCacheSession.getCurrentUser(getContext());
                            currentUser.setFollowingCount(currentUser.getFollowingCount() - (!isChecked ? -1 : 1));
                            notifyDataSetChanged();
                        }
                    };
                    // Set before queue.add, so a second toggle that arrives before any response is
                    // ignored.
                    requestRunning = true;
                    FollowUserRequest request = new FollowUserRequest(getContext(), user, isChecked, listener, errorListener);
                    if (isChecked) {
                        Toast.makeText(getContext(), R.string.user_follow_message, Toast.LENGTH_SHORT).show();
                    }
                    queue.add(request);
                    // Local update, made without waiting for the server. Checking adds one to the
                    // user's followers and one to the current user's following count, and
                    // unchecking subtracts one from each. Note that (!isChecked ? -1 : 1) has the
                    // same value as (isChecked ? 1 : -1).
                    user.setFollowing(isChecked);
                    user.setFollowersCount(user.getFollowersCount() + (isChecked ? 1 : -1));
                    User currentUser = EntityCacheSession.getCurrentUser(getContext());
                    currentUser.setFollowingCount(currentUser.getFollowingCount() + (!isChecked ? -1 : 1));
                    // Rebinds the rows so the new checked state and counts show at once.
                    notifyDataSetChanged();
                    if (favClickListener != null) {
                        favClickListener.onClick(v);
                    }
                }
            }
        });
        return view;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * One handler serves every row's image view. It reads the address that getView stored in the
     * view's tag, and ignores null or empty addresses.
     */
    @Override
    public void onClick(View view) {
        if (onImageSelectedListener != null) {
            String url = (String) view.getTag();
            if (!TextUtils.isEmpty(url)) {
                onImageSelectedListener.onImageSelected(url);
            }
        }
    }

    /**
     * Child views of one row, looked up once per inflated row and stored as that row's tag.
     */
    private static final class Holder {
        NetworkImageView image;
        CheckBox favorite;
        TextView name;
        TextView caught;
        TextView followers;
        TextView weight;


        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.image = (NetworkImageView) attach.findViewById(R.id.people_img);
            holder.favorite = (CheckBox) attach.findViewById(R.id.people_favorite);
            holder.name = (TextView) attach.findViewById(R.id.people_name);
            holder.caught = (TextView) attach.findViewById(R.id.people_caught);
            holder.followers = (TextView) attach.findViewById(R.id.people_followers);
            holder.weight = (TextView) attach.findViewById(R.id.people_weight);
            attach.setTag(holder);
            return holder;
        }
    }

    public void setFavClickListener(View.OnClickListener favClickListener) {
        this.favClickListener = favClickListener;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }
}
