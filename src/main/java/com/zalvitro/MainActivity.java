/*
 * Top-level screen with a navigation drawer. Drawer choices replace the single fragment in the
 * content container through showFragment, which records the title and logo flag and restyles the
 * action bar. Those two values go into the saved state and are reapplied on recreation, together
 * with the dropdown menu. Selections made inside fragments, such as catches, profiles, spots,
 * leaderboards and settings, open DetailedActivity with a Bundle of arguments and a title instead,
 * and several callbacks throw because this screen does not support them. On creation it also
 * checks Play services and either registers for cloud messaging or resends the stored registration
 * id; location lookups come from LocationActivity.
 */
package com.zalvitro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitro.entity.BagLimit;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Habitat;
import com.zalvitro.entity.Round;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.AccountSettingsFragment;
import com.zalvitro.fragment.CatchDetailedFragment;
import com.zalvitro.fragment.CatchesFragment;
import com.zalvitro.fragment.ChallengeFullLeaderboardFragment;
import com.zalvitro.fragment.ChallengesHostFragment;
import com.zalvitro.fragment.DrawerFragment;
import com.zalvitro.fragment.DropdownMenuFragment;
import com.zalvitro.fragment.FishFragment;
import com.zalvitro.fragment.FishProfileFragment;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.InviteFragment;
import com.zalvitro.fragment.LeaderbordFragment;
import com.zalvitro.fragment.NotificationFragment;
import com.zalvitro.fragment.PeopleFragment;
import com.zalvitro.fragment.PrivacyFragment;
import com.zalvitro.fragment.ProfileFragment;
import com.zalvitro.fragment.PushSettingsFragment;
import com.zalvitro.fragment.SettingsFragment;
import com.zalvitro.fragment.SpotDetailedFragment;
import com.zalvitro.fragment.SpotsFragment;
import com.zalvitro.fragment.TournamentFullLeaderboardFragment;
import com.zalvitro.fragment.TournamentsPageFragment;
import com.zalvitro.fragment.WeatherFragment;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSettingSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.fragment.listener.OnUserInfoSelectedListener;
import com.zalvitro.fragment.listener.TitledActivity;
import com.zalvitro.gcm.GcmHelper;
import com.zalvitro.util.EmailHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.widget.DropdownMenu;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MainActivity extends LocationActivity implements DrawerFragment.DrawerMenuListener,
        OnCatchSelectedListener, OnImageSelectedListener, OnProfileSelectedListener,
        OnRecordSelectedListener, OnFishSelectedListener, OnSpotSelectedListener,
        OnUserInfoSelectedListener, OnSettingSelectedListener, TitledActivity {

    /**
     * Read only on a fresh launch; it makes the first notifications screen show its hint.
     */
    public static final String EXTRA_TUTORIAL_MODE = "tutorialMode";

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code for the Play services check in onCreate, distinct from the 9000 that
     * LocationActivity handles.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 13001;
    /**
     * Keys under which showFragment's title and logo flag survive recreation.
     */
    private static final String SAVED_SHOW_LOGO = "showLogo";
    private static final String SAVED_TITLE = "title";

    /**
     * drawerLayout, drawerToggle and dropdownMenu are looked up in onCreate. The drawer fragment
     * is found by id in the layout, not created here.
     */
    private DrawerLayout drawerLayout;
    private DrawerFragment drawer;
    private ActionBarDrawerToggle drawerToggle;
    private DropdownMenu dropdownMenu;

    /**
     * Title last passed to showFragment; it is null for the notifications home screen, which shows
     * the logo instead.
     */
    private String title;
    private boolean showLogo;
    /**
     * True only until showNotifications consumes it. It is forced to false on restore, so the hint
     * appears once per launch.
     */
    private boolean tutorialMode;

    /**
     * Opens the main screen in normal, non-tutorial mode.
     */
    public static void launchActivity(Context context) {
        launchActivity(context, false);
    }

    public static void launchActivity(Context context, boolean tutorialMode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TUTORIAL_MODE, tutorialMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registered as the drawer listener so it both animates the home indicator and refreshes
        // the drawer's user on each slide.
        drawerToggle = new FishActionBarDrawerToggle(this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        drawer = (DrawerFragment) getFragmentManager().findFragmentById(R.id.left_drawer);
        dropdownMenu = (DropdownMenu) findViewById(R.id.dropdown_layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // A fresh launch opens the notifications home screen. On restore the fragment manager has
        // already re-added the content fragment, so only the action bar and the dropdown are
        // rebuilt.
        if (savedInstanceState == null) {
            tutorialMode = getIntent().getBooleanExtra(EXTRA_TUTORIAL_MODE, false);
            showNotifications();
        } else {
            tutorialMode = false;
            showLogo = savedInstanceState.getBoolean(SAVED_SHOW_LOGO);
            title = savedInstanceState.getString(SAVED_TITLE);
            Fragment fragment = getFragmentManager().findFragmentById(R.id.drawer_content);
            updateAb(fragment, title, showLogo);
            // Its attach was skipped above, so the dropdown is attached now, before its load.
            onAttachFragment(fragment);
        }

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (GcmHelper.checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST)) {
            // When no registration id is stored, registration runs in the background; otherwise
            // the stored id is resent to the backend.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String regId = SharedPreferenceHelper.getRegistrationId(this);

            if (regId.isEmpty()) {
                GcmHelper.registerInBackground(this, gcm);
            } else {
                GcmHelper.sendRegistrationIdToBackend(this, regId);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title and logo flag are saved; tutorialMode is not, and onCreate resets it on
        // restore.
        outState.putBoolean(SAVED_SHOW_LOGO, showLogo);
        outState.putString(SAVED_TITLE, title);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Skipped while dropdownMenu is still unset. A dropdown fragment gets the menu with the
        // current title; any other fragment disables it, so a previous dropdown does not stay
        // active.
        if (dropdownMenu != null) {
            if (fragment instanceof DropdownMenuFragment) {
                dropdownMenu.attach(title, this, (DropdownMenuFragment) fragment);
            } else {
                dropdownMenu.disable();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a visible notification list reacts to a new intent; any other screen ignores it.
        Fragment fr = getFragmentManager().findFragmentById(R.id.drawer_content);
        if (fr instanceof NotificationFragment) {
            ((NotificationFragment) fr).refresh();
        }
    }

    /**
     * The fields are set before the transaction so that onAttachFragment, which runs when the
     * commit executes, attaches the dropdown with the new title. They are also what
     * onSaveInstanceState stores.
     */
    private void showFragment(Fragment fr, String title, boolean showLogo) {
        this.title = title;
        this.showLogo = showLogo;

        updateAb(fr, title, showLogo);

        // replace keeps exactly one content fragment. Nothing is added to the back stack, so Back
        // leaves the activity instead of returning to the previous screen.
        getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.drawer_content, fr)
                .commit();
    }

    private void updateAb(Fragment fr, String title, boolean showLogo) {
        // A dropdown fragment shows its title in the dropdown menu, so the action bar's own title
        // is cleared.
        if (fr instanceof DropdownMenuFragment) {
            // dropdown overrides title
            getActionBar().setTitle(null);
        } else {
            getActionBar().setTitle(title);
        }
        // In logo mode the custom ab_title view is shown, the text title is hidden and the icon
        // becomes empty. Otherwise the text title and the fish icon are shown. For the
        // notifications screen (showLogo true, title null) this gives only the custom view.
        getActionBar().setCustomView(R.layout.ab_title);
        getActionBar().setDisplayShowCustomEnabled(showLogo);
        getActionBar().setDisplayShowTitleEnabled(!showLogo);
        getActionBar().setIcon(getResources().getDrawable(showLogo ? R.drawable.ic_empty : R.drawable.ic_fish));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open state after restore, once the layout
        // is created.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle opens or closes the drawer on the home button; super still runs for every
        // item.
        drawerToggle.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    private void showSettings() {
        showFragment(new SettingsFragment(), getString(R.string.settings), false);
    }

    /**
     * The hint argument carries tutorialMode, which is cleared afterwards, so choosing Home from
     * the drawer later shows no hint.
     */
    private void showNotifications() {
        Fragment fr = new NotificationFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_show_hint", tutorialMode);
        fr.setArguments(args);
        showFragment(fr, null, true);
        tutorialMode = false;
    }

    @Override
    public void onDrawerMenuSelected(View drawerView, int position) {
        User user;
        // The session cache is cleared on every drawer choice, before the People entry reads the
        // current user, even for Talk to us, which changes no screen.
        EntityCacheSession.clear();
        switch (position) {
            case DrawerFragment.MENU_HOME:
                showNotifications();
                break;
            case DrawerFragment.MENU_CATCHES:
                // CatchesFragment.newInstance gets null and true here, unlike the user-specific
                // catches opened in DetailedActivity.
                Fragment catchesFragment = CatchesFragment.newInstance(null, true);
                showFragment(catchesFragment, getString(R.string.catches_ab_title), false);
                break;
            case DrawerFragment.MENU_FISH:
                showFragment(new FishFragment(), getString(R.string.fish_ab_title), false);
                break;
            case DrawerFragment.MENU_PEOPLE:
                user = EntityCacheSession.getCurrentUser(this);
                showFragment(PeopleFragment.newInstance(user), getString(R.string.people_ab_title), false);
                break;
            case DrawerFragment.MENU_FISHING_SPOTS:
                showFragment(SpotsFragment.newInstance(null), getString(R.string.spots_ab_title), false);
                break;
            case DrawerFragment.MENU_CHALLENGE:
                showFragment(new ChallengesHostFragment(), getString(R.string.challenge_title), false);
                break;
            case DrawerFragment.MENU_WEATHER:
                showFragment(new WeatherFragment(), getString(R.string.weather_ab_title), false);
                break;
            case DrawerFragment.MENU_SETTINGS:
                showSettings();
                break;
            case DrawerFragment.MENU_INVITE:
                showFragment(new InviteFragment(), getString(R.string.invite_title), false);
                break;
            case DrawerFragment.MENU_TALK_TO_US:
                // Opens a feedback email; the content fragment stays as it is.
                EmailHelper.sendFeedback(this, getString(R.string.feedback_talk_to_us_subject));
                break;
            case DrawerFragment.MENU_TOURNAMENTS:
                showFragment(new TournamentsPageFragment(), getString(R.string.drawer_menu_tournaments), false);
                break;
        }
        // The drawer closes for every position, including ones that match no case.
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onDrawerTitleSelected(View drawerView) {
        // The drawer header opens the current user's own profile inside this activity, not in
        // DetailedActivity.
        User user = EntityCacheSession.getCurrentUser(this);
        ProfileFragment fragment = ProfileFragment.newInstance(user);
        showFragment(fragment, getString(R.string.profile_ab_title), false);
        drawerLayout.closeDrawer(drawerView);
    }

    public void toggleDrawer() {
        // Opens or closes the START-side drawer, depending on whether it is currently open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Detail screens open in DetailedActivity: the fragment class, an argument Bundle whose keys
     * the fragment reads, and the action bar title.
     */
    @Override
    public void onCatchSelected(FishCatch fishCatch) {
        Bundle args = new Bundle();
        args.putParcelable("catch", fishCatch);
        DetailedActivity.launchActivity(this, CatchDetailedFragment.class, args,
                getString(R.string.catch_ab_title));
    }

    @Override
    public void onShowUserCatches(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        // Passes remember_view false, as onShowCatchesSelected does too.
        args.putBoolean("remember_view", false);
        DetailedActivity.launchActivity(this, CatchesFragment.class, args,
                getString(R.string.catches_ab_title));
    }

    @Override
    public void onShowLocationCatches(LatLng location) {
        // This and the other throwing callbacks are unsupported here, so any fragment hosted by
        // this activity that triggers one crashes the app.
        throw new IllegalStateException("Location catches can't be selected on main activity.");
    }

    @Override
    public void onShowFishCatches(Fish fish) {
        throw new IllegalStateException("Fish catches can't be selected on main activity.");
    }

    @Override
    public void onShowSpotCatches(Spot spot) {
        throw new IllegalStateException("Spot catches can't be selected on main activity.");
    }

    @Override
    public void onProfileSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        DetailedActivity.launchActivity(this, ProfileFragment.class, args,
                getString(R.string.people_ab_title));
    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivity(this, url);
    }

    /**
     * A user row in a leaderboard opens the same profile screen as onProfileSelected.
     */
    @Override
    public void onShowUserLeaderboardClicked(User user) {
        onProfileSelected(user);
    }

    @Override
    public void onShowFishLeaderboardClicked(Fish fish, int sort) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        args.putInt("sort", sort);
        String title = "";
        // sort 1 maps to the biggest title, 2 to heaviest and 3 to catches. Any other value leaves
        // the title empty, for example sort 4 opens the leaderboard with "".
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
        DetailedActivity.launchActivity(this, LeaderbordFragment.class, args, title);
    }

    @Override
    public void onShowTournamentLeaderboardClicked(Tournament tournament) {
        Bundle args = new Bundle();
        args.putParcelable("tournament", tournament);
        // The tournament's own name becomes the title.
        DetailedActivity.launchActivity(this, TournamentFullLeaderboardFragment.class, args,
                tournament.getName());
    }

    @Override
    public void onShowChallengeLeaderboardClicked(Round round) {
        Bundle args = new Bundle();
        args.putParcelable("round", round);
        DetailedActivity.launchActivity(this, ChallengeFullLeaderboardFragment.class, args,
                getString(R.string.round_number_pattern, round.getNumber()));
    }

    @Override
    public void onFishSelected(Fish fish) {
        Bundle args = new Bundle();
        args.putParcelable("fish", fish);
        // The fish's getNewName value becomes the title.
        DetailedActivity.launchActivity(this, FishProfileFragment.class, args, fish.getNewName());
    }

    /**
     * Selecting several fish has no effect on this screen.
     */
    @Override
    public void onMultipleFishSelection(ArrayList<Fish> list) {
        // do nothing
    }

    @Override
    public void onShowBagSizeLimits(ArrayList<BagLimit> bagLimits) {
        throw new IllegalStateException("Opening bag size limits can't be done on main activity");
    }

    @Override
    public void onShowWhereToFish(Habitat habitat) {
        throw new IllegalStateException("Opening where to fish can't be done on main activity");
    }

    @Override
    public void onShowFishFollowers(Fish fish) {
        throw new IllegalStateException("Opening fish followers can't be done on main activity");
    }

    @Override
    public void onSpotSelected(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        DetailedActivity.launchActivity(this, SpotDetailedFragment.class, args, spot.getName());
    }

    @Override
    public void onShowCatchesSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("remember_view", false);
        DetailedActivity.launchActivity(this, CatchesFragment.class, args,
                getActionBar().getTitle().toString());
    }

    @Override
    public void onShowFollowersSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        // FollowersFragment serves both lists: followers true shows followers, false shows who the
        // user follows.
        args.putBoolean("followers", true);
        DetailedActivity.launchActivity(this, FollowersFragment.class, args,
                getString(R.string.followers_title));
    }

    @Override
    public void onShowUserFollowingSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("followers", false);
        DetailedActivity.launchActivity(this, FollowersFragment.class, args,
                getString(R.string.following_title));
    }

    @Override
    public void onShowFishSpots(Fish fish) {
        throw new IllegalStateException("Opening fish spots can't be done on main activity");
    }

    @Override
    public void onShowUserSpots(User user, boolean created, boolean following) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        // The created and following flags pass through to SpotsFragment unchanged.
        args.putBoolean("created", created);
        args.putBoolean("following", following);
        DetailedActivity.launchActivity(this, SpotsFragment.class, args,
                getString(R.string.spots_ab_title));
    }

    @Override
    public void onShowSpotLeaderboardClicked(Spot spot, int sort) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        args.putInt("sort", sort);
        String title = "";
        // Same sort-to-title mapping as onShowFishLeaderboardClicked, so the two must be changed
        // together.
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
        DetailedActivity.launchActivity(this, LeaderbordFragment.class, args, title);
    }

    @Override
    public void onShowSpotFollowers(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        // The same followers flag as for users, with a spot argument instead of a user.
        args.putBoolean("followers", true);
        DetailedActivity.launchActivity(this, FollowersFragment.class, args,
                getString(R.string.followers_title));
    }

    @Override
    public void onShowAccountSettings() {
        // No arguments; the title is the current user's name from the session cache.
        DetailedActivity.launchActivity(this, AccountSettingsFragment.class, null,
                EntityCacheSession.getCurrentUser(this).getName());
    }

    @Override
    public void onShowFacebookSettings() {
    }

    @Override
    public void onShowTwitterSettings() {
    }

    @Override
    public void onShowPrivacy() {
        DetailedActivity.launchActivity(this, PrivacyFragment.class, null,
                getString(R.string.setting_privacy_title));
    }

    @Override
    public void onShowPushSettings() {
        DetailedActivity.launchActivity(this, PushSettingsFragment.class, null,
                getString(R.string.setting_push_title));
    }

    @Override
    public void updateTitle(String title, boolean centered) {
        // Centered mode hides the standard title and shows an ab_middle_title TextView as a
        // horizontally centered custom view. An existing view is reused, otherwise one is
        // inflated. The other mode turns off custom views, which also hides the logo view.
        if (centered) {
            getActionBar().setTitle(null);
            getActionBar().setDisplayShowCustomEnabled(true);
            TextView textView = (TextView) findViewById(R.id.ab_middle_title);
            if (textView == null) {
                textView = (TextView) LayoutInflater.from(this).inflate(R.layout.ab_middle_title, null);
            }
            textView.setText(title);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            getActionBar().setCustomView(textView, params);
        } else {
            getActionBar().setDisplayShowCustomEnabled(false);
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);
        // Mirrors the activity title onto the action bar.
        getActionBar().setTitle(title);
    }

    /**
     * Drawer toggle that also refreshes the user shown in the drawer.
     */
    private class FishActionBarDrawerToggle extends ActionBarDrawerToggle {

        public FishActionBarDrawerToggle(final Activity activity, final DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.drawable.ic_navigation_drawer,
                    R.string.drawer_open, R.string.drawer_close);
        }

        @Override
        public void onDrawerSlide(final View drawerView, final float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // Runs on every slide event, possibly many per drag, so the drawer shows the cached
            // current user by the time it opens.
            User user = EntityCacheSession.getCurrentUser(MainActivity.this);
            drawer.setUser(user);
        }
    }


}
