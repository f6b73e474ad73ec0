/*
 * Hosts one fragment picked by the launching intent and serves as the navigation hub for it.
 * getLaunchIntent packs the fragment class name, its argument bundle, a title and an up-button
 * flag into extras. onCreate rebuilds and shows that fragment, and onAttachFragment wires the
 * dropdown menu to it. Most listener callbacks build a new argument bundle and start another
 * instance of this activity for the next screen. Callbacks that end a task (adding or deleting
 * catches and spots, new comments, unlinking accounts) instead set an activity result that the
 * caller reads under the RESULT_ keys, and most of them also finish.
 */
package com.zalvitro;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zalvitro.entity.BagLimit;
import com.zalvitro.entity.Comment;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Habitat;
import com.zalvitro.entity.Round;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.BagLimitFragment;
import com.zalvitro.fragment.CatchDetailedFragment;
import com.zalvitro.fragment.CatchInputFragment;
import com.zalvitro.fragment.CatchesFragment;
import com.zalvitro.fragment.ChallengeFullLeaderboardFragment;
import com.zalvitro.fragment.ChangePasswordFragment;
import com.zalvitro.fragment.DropdownMenuFragment;
import com.zalvitro.fragment.FishCatchFragment;
import com.zalvitro.fragment.FishProfileFragment;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.HabitatFragment;
import com.zalvitro.fragment.LeaderbordFragment;
import com.zalvitro.fragment.ProfileFragment;
import com.zalvitro.fragment.SpotDetailedFragment;
import com.zalvitro.fragment.SpotsFragment;
import com.zalvitro.fragment.SpotsListFragment;
import com.zalvitro.fragment.TournamentFullLeaderboardFragment;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnChangePasswordListener;
import com.zalvitro.fragment.listener.OnFishCatchAddedListener;
import com.zalvitro.fragment.listener.OnFishCatchEditListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnMapSelectedListener;
import com.zalvitro.fragment.listener.OnNewCommentListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSpotModifiedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.fragment.listener.OnUnlinkAccountCompletedListener;
import com.zalvitro.fragment.listener.OnUserInfoSelectedListener;
import com.zalvitro.fragment.listener.TitledActivity;
import com.zalvitro.widget.DropdownMenu;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DetailedActivity extends LocationActivity implements OnProfileSelectedListener, OnCatchSelectedListener,
        OnUserInfoSelectedListener, OnImageSelectedListener, OnRecordSelectedListener, OnFishSelectedListener,
        OnSpotSelectedListener, OnMapSelectedListener, OnFishCatchAddedListener, OnFishCatchEditListener,
        OnNewCommentListener, OnSpotModifiedListener, OnChangePasswordListener, TitledActivity,
        OnUnlinkAccountCompletedListener {

    /**
     * Intent extra keys read by onCreate. EXTRA_HIDE_KEYBOARD is read there but never set by the
     * launch helpers below, so a caller that wants it must add it to the intent itself.
     */
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARG = "args";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HIDE_KEYBOARD = "hide_keyboard";
    public static final String EXTRA_UP_BUTTON = "show_up_button";

    /**
     * Keys under which callers find data in the result intent after this activity sets RESULT_OK.
     */
    public static final String RESULT_FISH_CATCH = "result_fish_catch";
    public static final String RESULT_NEW_COMMENTS = "result_new_comments";
    public static final String RESULT_SPOT = "result_spot";
    public static final String RESULT_SPOT_FISH_LIST = "result_spot_fish_list";
    public static final String RESULT_SPOT_FISH_LIST_NEXT = "result_spot_fish_list_next";

    /**
     * Shared result intent, so several results recorded before finishing all travel together. For
     * example, onSpotFishListChanged followed by onSpotAdded returns both the fish list and the
     * spot. Callbacks that build their own new Intent do not include these extras.
     */
    private Intent resultData = new Intent();

    /**
     * Can be null when the layout has no view with this id; onAttachFragment checks for that
     * before using it.
     */
    private DropdownMenu dropdownMenu;


    /**
     * The fragment class must be instantiable by name through a public no-argument constructor,
     * because onCreate rebuilds it with Fragment.instantiate.
     */
    public static void launchActivity(Context context, Class<? extends Fragment> fragment, Bundle args, String title,
                                      boolean showUpButton) {
        Intent intent = getLaunchIntent(context, fragment, args, title, showUpButton);
        context.startActivity(intent);
    }

    /**
     * Same as the full overload with the up button shown.
     */
    public static void launchActivity(Context context, Class<? extends Fragment> fragment, Bundle args, String title) {
        launchActivity(context, fragment, args, title, true);
    }

    /**
     * Only the class name and the bundle cross the intent, so the new activity builds a fresh
     * fragment. args may be null; onChangePasswordSelected passes null.
     */
    public static Intent getLaunchIntent(Context context, Class<? extends Fragment> fragment, Bundle args, String title,
                                         boolean showUpButton) {
        Intent intent = new Intent(context, DetailedActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        intent.putExtra(EXTRA_ARG, args);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_UP_BUTTON, showUpButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);

        // Looked up before the fragment is shown, so the field is already set when
        // onAttachFragment runs for that fragment.
        dropdownMenu = (DropdownMenu) findViewById(R.id.dropdown_layout);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARG);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // Defaults to false when the extra is absent.
        boolean hideKeyboard = getIntent().getBooleanExtra(EXTRA_HIDE_KEYBOARD, false);

        if (hideKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // savedInstanceState is not checked here, so every creation, including recreation after a
        // configuration change, instantiates and commits a fresh fragment from the original args.
        Fragment fr = Fragment.instantiate(this, fragmentClassName, args);
        showFragment(fr, title);

        // Defaults to true when absent. The one flag drives the home icon, the up arrow and
        // whether the home button responds.
        boolean showUpButton = getIntent().getBooleanExtra(EXTRA_UP_BUTTON, true);
        getActionBar().setDisplayShowHomeEnabled(showUpButton);
        getActionBar().setDisplayHomeAsUpEnabled(showUpButton);
        getActionBar().setHomeButtonEnabled(showUpButton);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Uses the title from the launch intent, not the current action bar text, so a title
        // changed later through updateTitle is not what the dropdown receives.
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        if (dropdownMenu != null) {
            // Fragments implementing DropdownMenuFragment get the menu attached; any other
            // fragment attaching to this activity disables it, so the last one to attach decides
            // the menu's state.
            if (fragment instanceof DropdownMenuFragment) {
                dropdownMenu.attach(title, this, (DropdownMenuFragment) fragment);
            } else {
                dropdownMenu.disable();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up goes to the parent activity declared for this activity through NavUtils, not
                // back to whichever screen launched it.
                NavUtils.navigateUpFromSameTask(DetailedActivity.this);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showFragment(Fragment fr, String title) {
        // The title is set before the transaction commits; the fragment can still replace it later
        // through updateTitle.
        getActionBar().setTitle(title);
        getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activity_content, fr)
                .commit();
    }

    @Override
    public void onProfileSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        launchActivity(this, ProfileFragment.class, args, user.getName());
    }

    @Override
    public void onCatchSelected(FishCatch fishCatch) {
        Bundle args = new Bundle();
        args.putParcelable("catch", fishCatch);
        launchActivity(this, CatchDetailedFragment.class, args, getString(R.string.catch_ab_title));
    }

    @Override
    public void onShowUserCatches(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("remember_view", false);
        // Reuses the current action bar title. When the current screen is a profile, that title is
        // the user name set by onProfileSelected.
        launchActivity(this, CatchesFragment.class, args, getActionBar().getTitle().toString());
    }

    @Override
    public void onShowLocationCatches(LatLng location) {
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putBoolean("remember_view", false);
        // The location list is forced into the satellite view, passed by enum name. remember_view
        // is false here and for the user lists, and true for the fish and spot lists.
        args.putString("view_mode", CatchesFragment.CatchesView.SATELLITE.name());

        launchActivity(this, CatchesFragment.class, args, getActionBar().getTitle().toString());
    }

    @Override
    public void onShowFishCatches(Fish fish) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        args.putBoolean("remember_view", true);

        launchActivity(this, CatchesFragment.class, args, getString(R.string.catches_ab_title));
    }

    @Override
    public void onShowSpotCatches(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        args.putBoolean("remember_view", true);

        launchActivity(this, CatchesFragment.class, args, getString(R.string.catches_ab_title));
    }

    @Override
    public void onShowCatchesSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("remember_view", false);
        launchActivity(this, CatchesFragment.class, args, getActionBar().getTitle().toString());
    }

    @Override
    public void onShowFollowersSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("followers", true);
        launchActivity(this, FollowersFragment.class, args, getString(R.string.followers_title));
    }

    @Override
    public void onShowUserFollowingSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("followers", false);
        launchActivity(this, FollowersFragment.class, args, getString(R.string.following_title));
    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivity(this, url);
    }

    @Override
    public void onShowUserLeaderboardClicked(User user) {
        // A user's leaderboard entry opens the same catches list as onShowUserCatches.
        onShowUserCatches(user);
    }

    /**
     * sort is passed to the leaderboard and also selects the title: 1 is biggest, 2 is
     * heaviest, 3 is catches. Any other value still launches, with an empty title.
     */
    @Override
    public void onShowFishLeaderboardClicked(Fish fish, int sort) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        args.putInt("sort", sort);

        String title = "";
        switch (sort) {
            case 1:
                title = getString(R.string.leaderboard_biggest_title);
                break;

            case 2:
                title = getString(R.string.leaderboard_heaviest_title);
                break;

            case 3:
                title = getString(R.string.leaderboard_catches_title);
                break;
        }

        launchActivity(this, LeaderbordFragment.class, args, title);
    }

    @Override
    public void onShowTournamentLeaderboardClicked(Tournament tournament) {
        Bundle args = new Bundle();
        args.putParcelable("tournament", tournament);
        launchActivity(this, TournamentFullLeaderboardFragment.class, args, tournament.getName());
    }

    @Override
    public void onShowChallengeLeaderboardClicked(Round round) {
        Bundle args = new Bundle();
        args.putParcelable("round", round);
        // The title is a format string filled with the round number.
        launchActivity(this, ChallengeFullLeaderboardFragment.class, args,
                getString(R.string.round_number_pattern, round.getNumber()));
    }

    @Override
    public void onFishSelected(Fish fish) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        launchActivity(this, FishProfileFragment.class, args, fish.getName());
    }

    @Override
    public void onMultipleFishSelection(ArrayList<Fish> fish) {

    }

    @Override
    public void onSpotSelected(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        launchActivity(this, SpotDetailedFragment.class, args, spot.getName());
    }

    @Override
    public void onShowBagSizeLimits(ArrayList<BagLimit> bagLimits) {
        Bundle args = new Bundle();
        // The list goes in as a parcelable array list, so BagLimit must be Parcelable.
        args.putParcelableArrayList("bag_limit", bagLimits);
        launchActivity(this, BagLimitFragment.class, args, getString(R.string.fish_profile_bag_limits));
    }

    @Override
    public void onShowWhereToFish(Habitat habitat) {
        Bundle args = new Bundle();
        args.putParcelable("habitat", habitat);
        launchActivity(this, HabitatFragment.class, args, getString(R.string.fish_profile_where_to_fish));
    }

    @Override
    public void onShowFishFollowers(Fish fish) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        args.putBoolean("followers", true);
        launchActivity(this, FollowersFragment.class, args, getString(R.string.followers_title));
    }

    @Override
    public void onShowFishSpots(Fish fish) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        launchActivity(this, SpotsListFragment.class, args, getString(R.string.spots_ab_title));
    }

    @Override
    public void onShowUserSpots(User user, boolean created, boolean following) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("created", created);
        args.putBoolean("following", following);
        launchActivity(this, SpotsFragment.class, args, getString(R.string.spots_ab_title));
    }

    @Override
    public void OnMapSelected(FishCatch fishCatch) {
        Bundle args = new Bundle();
        // Uses the key fishCatch, unlike the catch key that onCatchSelected uses for
        // CatchDetailedFragment.
        args.putParcelable("fishCatch", fishCatch);

        launchActivity(this, FishCatchFragment.class, args, getString(R.string.fish_catch_ab_title));
    }

    /**
     * Same sort-to-title mapping as the fish leaderboard: 1, 2 or 3, otherwise an empty title.
     */
    @Override
    public void onShowSpotLeaderboardClicked(Spot spot, int sort) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        args.putInt("sort", sort);

        String title = "";
        switch (sort) {
            case 1:
                title = getString(R.string.leaderboard_biggest_title);
                break;

            case 2:
                title = getString(R.string.leaderboard_heaviest_title);
                break;

            case 3:
                title = getString(R.string.leaderboard_catches_title);
                break;
        }

        launchActivity(this, LeaderbordFragment.class, args, title);
    }

    @Override
    public void onShowSpotFollowers(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        args.putBoolean("followers", true);
        launchActivity(this, FollowersFragment.class, args, getString(R.string.followers_title));
    }

    @Override
    public void onFishCatchAdded(FishCatch fishCatch) {
        // A new Intent is built here, so extras collected earlier in resultData are not returned
        // with the catch.
        Intent intent = new Intent();
        intent.putExtra(RESULT_FISH_CATCH, fishCatch);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFishCatchDelete(FishCatch fishCatch) {
        // Removes the catch from the session cache, then lowers two counters in memory by one: the
        // catch count on the catch's fish and the current user's catch count. For example, a fish
        // showing 5 catches drops to 4. The deleted catch is then returned to the caller.
        EntityCacheSession.remove(fishCatch);
        int fishCatchCount = fishCatch.getFish().getCatchesCount();
        fishCatch.getFish().setCatchesCount(fishCatchCount - 1);

        User user = EntityCacheSession.getCurrentUser(DetailedActivity.this);
        user.setCatchesCount(user.getCatchesCount() - 1);

        Intent intent = new Intent();
        intent.putExtra(RESULT_FISH_CATCH, fishCatch);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFishCatchEdit(FishCatch fishCatch) {
        Bundle args = new Bundle();
        args.putParcelable(CatchInputFragment.ARG_FISH_CATCH, fishCatch);
        // Passes showUpButton as false, so the edit screen shows no up arrow.
        launchActivity(this, CatchInputFragment.class, args, getString(R.string.catch_edit_ab_title), false);
    }

    @Override
    public void onNewComments(ArrayList<Comment> comments) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_NEW_COMMENTS, comments);
        // Sets the result without finishing, so the comments come back whenever the user leaves. A
        // later call replaces this result.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onSpotAdded(Spot spot) {
        // Uses the shared resultData, so a fish list stored earlier by onSpotFishListChanged is
        // returned together with the spot.
        resultData.putExtra(RESULT_SPOT, spot);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onSpotDeleted(Spot spot) {
        EntityCacheSession.remove(spot);

        // The counters adjusted here belong to the User object held by the spot, not to the
        // session's current user.
        User user = spot.getUser();
        // A followed spot lowers both the following and created counts by one; an unfollowed spot
        // lowers only the created count.
        if(spot.isFollowing()) {
            user.setSpotsFollowingCount(user.getSpotsFollowingCount() - 1);
        }
        user.setSpotsCreatedCount(user.getSpotsCreatedCount() - 1);

        Intent intent = new Intent();
        intent.putExtra(RESULT_SPOT, spot);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSpotFishListChanged(ArrayList<Fish> currentItems, int nextPageNumber) {
        // Stores the list and the next page number without finishing. A repeat call overwrites
        // both extras.
        resultData.putParcelableArrayListExtra(RESULT_SPOT_FISH_LIST, currentItems);
        resultData.putExtra(RESULT_SPOT_FISH_LIST_NEXT, nextPageNumber);
        setResult(RESULT_OK, resultData);
    }

    @Override
    public void onChangePasswordSelected() {
        // Passes no argument bundle, so the fragment is created with null args.
        launchActivity(this, ChangePasswordFragment.class, null, getString(R.string.account_settings_pswd_title));
    }

    @Override
    public void updateTitle(String title, boolean centered) {
        // The centered flag is not used here; only the title text changes.
        getActionBar().setTitle(title);
    }

    @Override
    public void onFacebookAccountUnlinked() {
        // Returns resultData as it stands, with any spot or fish list extras recorded earlier, or
        // with none.
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onTwitterAccountUnlinked() {
        setResult(RESULT_OK, resultData);
        finish();
    }
}
