/*
 * Shows the catches that one leaderboard user entered in a round, and lets the current user follow
 * or unfollow that user from an action-bar checkbox. The round and the user come from fragment
 * arguments or, if there are none, from the launching intent's extras. Each onResume sends an
 * entries request whose response fills the adapter, and onPause cancels requests tagged with the
 * BaseRequest class. A follow toggle updates the local counts before the server answers, the error
 * callback reverts them, and followingRequestRunning keeps it to one follow request at a time.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.ChallengeCatchesAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.ChallengeEntriesPage;
import com.zalvitro.entity.ChallengeLeaderboardUser;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Round;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.FollowUserRequest;
import com.zalvitro.volley.VolleyHelper;

/**
 * Fragment which shows user {@link FishCatch} entries for particular round.
 */
public class ChallengeLeaderboardEntriesFragment extends ListFragment implements Response.Listener<ChallengeEntriesPage>,
        Response.ErrorListener, OnImageSelectedListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * These keys serve both as argument keys and as intent extra keys;
     * ChallengeLeaderboardFragment puts extras under the same strings "round" and "user".
     */
    public static final String ARG_ROUND = "round";
    public static final String ARG_USER = "user";
    private ChallengeEntriesPage entriesPage;
    private ChallengeCatchesAdapter adapter;
    private ChallengeLeaderboardUser selectedUser;
    private Round round;
    private CheckBox favCheckBox;
    /**
     * True from sending a follow request until either of its callbacks runs; while it is set,
     * further toggles send nothing.
     */
    private boolean followingRequestRunning;

    public static ChallengeLeaderboardEntriesFragment newInstance(Round round, ChallengeLeaderboardUser user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ROUND, round);
        bundle.putParcelable(ARG_USER, user);
        ChallengeLeaderboardEntriesFragment fragment = new ChallengeLeaderboardEntriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Arguments take precedence. The intent is read only when the bundle is absent, and a
        // missing extra leaves that field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            round = bundle.getParcelable(ARG_ROUND);
            selectedUser = bundle.getParcelable(ARG_USER);
        } else {
            //No arguments: read them from the launching intent
            if (getActivity().getIntent().getParcelableExtra(ARG_ROUND) != null) {
                // Each extra is read again here rather than reusing the checked value, so the
                // field is assigned only when the extra exists.
                round = getActivity().getIntent().getParcelableExtra(ARG_ROUND);
            }
            if (getActivity().getIntent().getParcelableExtra(ARG_USER) != null) {
                selectedUser = getActivity().getIntent().getParcelableExtra(ARG_USER);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs both round and selectedUser set by onAttach; the subtitle shows the round number
        // and the user's total points.
        getActivity().getActionBar().setSubtitle(getString(R.string.challenge_entries_subtitle_pattern, round.getNumber(), selectedUser.getPointsTotal()));
        setHasOptionsMenu(true);
        adapter = new ChallengeCatchesAdapter(getActivity());
        adapter.setOnImageSelectedListener(this);
        getListView().setAdapter(adapter);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
        // The bottom padding is zero, so the last catch runs to the list's bottom edge.
        getListView().setPadding(padding, padding, padding, 0);
        getListView().setSelector(new ColorDrawable(0));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.challenge_entries_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the checkbox always reflects selectedUser's
        // current following state.
        MenuItem menuItem = menu.findItem(R.id.action_follow);
        favCheckBox = (CheckBox) menuItem.getActionView();
        favCheckBox.setClickable(true);
        favCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        favCheckBox.setTextColor(Color.WHITE);
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);

        Drawable toggleDrawable = getResources().getDrawable(R.drawable.favorite_toggle_btn);
        Drawable insetDrawable = new InsetDrawable(toggleDrawable, pad);
        favCheckBox.setButtonDrawable(insetDrawable);
        favCheckBox.setChecked(selectedUser.isFollowing());
        favCheckBox.setText(selectedUser.isFollowing() ? R.string.profile_following_action : R.string.profile_follow_action);
        // The listener is set after setChecked, so the initial state sends no follow request when
        // the view had no listener yet.
        favCheckBox.setOnCheckedChangeListener(this);
        // Users cannot follow themselves, so the item is hidden when the ids match.
        if (EntityCacheSession.getCurrentUser(getActivity()).getId() == selectedUser.getId()) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Volley's cancelAll with an object cancels the queued requests whose tag equals it, here
        // the BaseRequest class.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }


    @Override
    public void onResume() {
        super.onResume();
        updateUi();
        // The request is sent on every resume, so a load that onPause cancelled starts again. The
        // user id is narrowed to int for the URL. ListFragment shows its progress state until
        // onResponse calls setListShown(true).
        String url = ApiHelper.getChallengeLeaderboardEntriesUrl(round.getId(), (int) selectedUser.getId());
        BaseJsonRequest<ChallengeEntriesPage> request = new BaseJsonRequest<ChallengeEntriesPage>(getActivity(), ChallengeEntriesPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    /**Updates UI for Follow/Following item*/
    public void updateUi() {
        if (favCheckBox != null) {
            // The listener is detached while syncing so that the programmatic setChecked does not
            // re-enter onCheckedChanged and send another follow request.
            favCheckBox.setOnCheckedChangeListener(null);
            favCheckBox.setChecked(selectedUser.isFollowing());
            favCheckBox.setText(selectedUser.isFollowing() ? R.string.profile_following_action : R.string.profile_follow_action);
            favCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // setListShown(true) swaps ListFragment's progress state for the list even on failure,
        // leaving it empty or with the data from before.
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        setListShown(true);
    }

    @Override
    public void onResponse(ChallengeEntriesPage response) {
        entriesPage = response;
        // The page is kept in entriesPage, and only its challenges list feeds the adapter.
        adapter.setValues(response.getChallenges());
        adapter.notifyDataSetChanged();
        setListShown(true);
    }

    @Override
    public void onImageSelected(String imageUrl) {
        ImageViewActivity.launchActivityWithReport(getActivity(), imageUrl);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list gets no header views here, so position indexes the adapter directly. The catch
        // is given a User built from selectedUser, and the hosting activity must implement
        // OnCatchSelectedListener or the cast throws ClassCastException.
        FishCatch fishCatch = (FishCatch) adapter.getItem(position);
        User user = new User(selectedUser);
        fishCatch.setUser(user);
        ((OnCatchSelectedListener) getActivity()).onCatchSelected(fishCatch);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // While a request is pending, a toggle changes no counts; the next updateUi resets the box
        // from selectedUser.
        if (!followingRequestRunning && selectedUser != null) {
            followingRequestRunning = true;
            Response.Listener<Void> listener = new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    followingRequestRunning = false;
                    updateUi();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    followingRequestRunning = false;
                    // Undoes the optimistic update below by subtracting the same delta. Following
                    // with 10 followers gives 11, then the error gives 11 - 1 = 10. Unfollowing
                    // gives 9, then the error gives 9 - (-1) = 10.
                    selectedUser.setFollowing(!selectedUser.isFollowing());
                    selectedUser.setFollowersCount(selectedUser.getFollowersCount() - (isChecked ? 1 : -1));
                    User currentUser = EntityCacheSession.getCurrentUser(getActivity());
                    currentUser.setFollowingCount(currentUser.getFollowingCount() - (isChecked ? 1 : -1));
                    updateUi();
                }
            };
            // The request user carries only the id, narrowed to int.
            User user = new User();
            user.setId((int)selectedUser.getId());
            FollowUserRequest request = new FollowUserRequest(getActivity(), user, isChecked, listener, errorListener);
            if (isChecked) {
                Toast.makeText(getActivity(), R.string.user_follow_message, Toast.LENGTH_SHORT).show();
            }
            // Volley delivers callbacks on the main thread, so the local updates that follow
            // always run before either listener.
            VolleyHelper.getQueue(getActivity()).add(request);
            selectedUser.setFollowing(isChecked);
            selectedUser.setFollowersCount(selectedUser.getFollowersCount() + (isChecked ? 1 : -1));
            User currentUser = EntityCacheSession.getCurrentUser(getActivity());
            // The current user's following count moves in step with the selected user's follower
            // count, so profile screens agree.
            currentUser.setFollowingCount(currentUser.getFollowingCount() + (isChecked ? 1 : -1));
            updateUi();
        }
    }
}
