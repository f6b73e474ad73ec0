/*
 * Shows the current user's push-notification preferences as eight checkable rows and sends the
 * whole set of eight flags to the server each time a row is tapped. onCreate reads the cached user
 * and builds one modal progress dialog, and onCreateView binds the rows from that user. A tap
 * builds a new User from the rows' current states with the tapped flag inverted, queues a tagged
 * request and shows the dialog. A successful response replaces the stored user and re-binds the
 * rows. An error re-binds from the last stored user, and cancelling by tag on Back or pause drops
 * the pending change.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.ChangePushSettingRequest;
import com.zalvitro.volley.VolleyHelper;

public class PushSettingsFragment extends Fragment implements
        View.OnClickListener, Response.Listener<User>, Response.ErrorListener {

    /**
     * The queued request and both cancelAll calls share this tag, so cancelling reaches only this
     * fragment's settings request.
     */
    private static final String REQUEST_TAG = "change_push_setting_tag";
    private ProgressDialog progressDialog;
    /**
     * The last confirmed settings: taken from the cache in onCreate and replaced by each
     * successful response. The error path re-binds from it.
     */
    private User user;
    /**
     * Each row maps to exactly one User flag, in both bindData and onClick. When adding a row,
     * update both places and the switch in onClick.
     */
    private CheckedTextView catchFish, catchSpots, catchPeople,
            followerMySpots, followerMe, commentMyCatches, commentICommented,
            zalvitroNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = EntityCacheSession.getCurrentUser(getActivity());

        // Built once here and reused for every toggle, so onClick can call show() without a null
        // check.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog and drops the pending toggle, as leaving the screen does.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Volley delivers neither onResponse nor onErrorResponse for a cancelled request,
                // so the rows keep their last bound state.
                VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_TAG);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps a late response from re-binding views after the user has left the
        // screen. Dismissing keeps the dialog window from outliving the paused fragment.
        VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_push_settings, container,
                false);

        catchFish = (CheckedTextView) v
                .findViewById(R.id.push_setting_catch_fish);
        catchSpots = (CheckedTextView) v
                .findViewById(R.id.push_setting_catch_spot);
        catchPeople = (CheckedTextView) v
                .findViewById(R.id.push_setting_catch_people);
        followerMySpots = (CheckedTextView) v
                .findViewById(R.id.push_setting_follower_my_spots);
        followerMe = (CheckedTextView) v
                .findViewById(R.id.push_setting_follower_me);
        commentMyCatches = (CheckedTextView) v
                .findViewById(R.id.push_setting_comment_my_catches);
        commentICommented = (CheckedTextView) v
                .findViewById(R.id.push_setting_comment_i_comment);
        zalvitroNotification = (CheckedTextView) v
                .findViewById(R.id.push_setting_zalvitro_notification);

        catchFish.setOnClickListener(this);
        catchSpots.setOnClickListener(this);
        catchPeople.setOnClickListener(this);
        followerMySpots.setOnClickListener(this);
        followerMe.setOnClickListener(this);
        commentMyCatches.setOnClickListener(this);
        commentICommented.setOnClickListener(this);
        zalvitroNotification.setOnClickListener(this);

        bindData(user);
        return v;
    }

    /**
     * This is the only place the rows' checked state changes. A CheckedTextView does not toggle
     * itself on click, so a tapped row looks unchanged until a response re-binds it.
     */
    private void bindData(User u) {
        catchFish.setChecked(u.isFishCatchNotifications());
        catchSpots.setChecked(u.isSpotsCatchNotifications());
        catchPeople.setChecked(u.isPeopleCatchNotifications());
        followerMySpots.setChecked(u.isSpotsFollowNotifications());
        followerMe.setChecked(u.isMeFollowNotications());
        commentMyCatches.setChecked(u.isMyCatchesNotifications());
        commentICommented
                .setChecked(u.isMyCommentedCatchesNotifications());
        zalvitroNotification.setChecked(u.isZalvitroNotifications());
    }

    @Override
    public void onClick(View v) {
        // Every current state is copied so the request carries the full set of eight flags, not
        // only the one that changed.
        User u = new User();
        u.setFishCatchNotifications(catchFish.isChecked());
        u.setSpotsCatchNotifications(catchSpots.isChecked());
        u.setPeopleCatchNotifications(catchPeople.isChecked());
        u.setSpotsFollowNotifications(followerMySpots.isChecked());
        u.setMeFollowNotications(followerMe.isChecked());
        u.setMyCatchesNotifications(commentMyCatches.isChecked());
        u.setMyCommentedCatchesNotifications(commentICommented
                .isChecked());
        u.setZalvitroNotifications(zalvitroNotification.isChecked());

        // Only the tapped row's flag is inverted. For example, with catchFish checked, a tap on it
        // sends fishCatch false and the other seven flags unchanged. An unlisted id sends the
        // current state unchanged.
        switch (v.getId()) {
        case R.id.push_setting_catch_fish:
            u.setFishCatchNotifications(!catchFish.isChecked());
            break;
        case R.id.push_setting_catch_spot:
            u.setSpotsCatchNotifications(!catchSpots.isChecked());
            break;
        case R.id.push_setting_catch_people:
            u.setPeopleCatchNotifications(!catchPeople.isChecked());
            break;
        case R.id.push_setting_follower_my_spots:
            u.setSpotsFollowNotifications(!followerMySpots
                    .isChecked());
            break;
        case R.id.push_setting_follower_me:
            u.setMeFollowNotications(!followerMe.isChecked());
            break;
        case R.id.push_setting_comment_my_catches:
            u.setMyCatchesNotifications(!commentMyCatches.isChecked());
            break;
        case R.id.push_setting_comment_i_comment:
            u.setMyCommentedCatchesNotifications(!commentICommented
                    .isChecked());
            break;
        case R.id.push_setting_zalvitro_notification:
            u.setZalvitroNotifications(!zalvitroNotification
                    .isChecked());
            break;
        }

        // The fragment receives both outcomes, through onResponse and onErrorResponse.
        ChangePushSettingRequest request = new ChangePushSettingRequest(
                getActivity(), u, this, this);
        request.setTag(REQUEST_TAG);
        VolleyHelper.getQueue(getActivity()).add(request);
        // The dialog can't be dismissed by an outside touch, and Back drops the request, so the
        // user can't fire overlapping toggles while a request is pending.
        progressDialog.show();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        bindData(user); // revert back all click changes
    }

    @Override
    public void onResponse(User response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Storing the server's copy means a later failed toggle reverts to this state rather than
        // to the cached one.
        user = response;
        bindData(response);
    }
}
