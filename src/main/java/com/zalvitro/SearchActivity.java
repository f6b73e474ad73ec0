/*
 * Hosts a search fragment full-screen and keeps the action bar's SearchView expanded as its input,
 * forwarding query text straight to that fragment. onCreate instantiates the fragment named in the
 * launch intent and requires it to implement SearchView.OnQueryTextListener. onCreateOptionsMenu
 * then finds the search item and applies an optional hint, and onPrepareOptionsMenu links the view
 * to the fragment. Picking a map location or adding a weather location returns it as SEARCH_RESULT
 * and finishes, profiles and spots open DetailedActivity, and collapsing the search view closes
 * the screen.
 */
package com.zalvitro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.fragment.ProfileFragment;
import com.zalvitro.fragment.SpotDetailedFragment;
import com.zalvitro.fragment.listener.OnMapLocationSelectedListener;
import com.zalvitro.fragment.listener.OnNewWeatherLocationAddedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;

public class SearchActivity extends Activity implements MenuItem.OnActionExpandListener, OnMapLocationSelectedListener,
        OnProfileSelectedListener, OnSpotSelectedListener, OnNewWeatherLocationAddedListener {

    public static final String SEARCH_RESULT = "search_result";

    public static final String EXTRA_FRAGMENT = "fragment";

    public static final String EXTRA_ARG = "args";

    public static final String EXTRA_HINT_RES_ID = "hint_res_id";

    private MenuItem searchItem;

    private SearchView searchView;

    private Fragment fragment;

    /**
     * String resource for the query hint, or -1 when the launch intent carries none.
     */
    private int hintResId;

    public static Intent getLaunchIntent(Context context, Class<? extends Fragment> classz, Bundle arg,
            int hintResId) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, classz.getName());
        intent.putExtra(EXTRA_ARG, arg);
        intent.putExtra(EXTRA_HINT_RES_ID, hintResId);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_activity_menu, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(this);
        searchView = (SearchView) searchItem.getActionView();
        // -1 is the default read in onCreate when no hint id was passed, and in that case no query
        // hint is set.
        if (hintResId != -1) {
            searchView.setQueryHint(getText(hintResId));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cast cannot fail because onCreate rejects fragments that do not implement the
        // listener; expanding here keeps the search field open each time the menu is prepared.
        searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) fragment);
        searchItem.expandActionView();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARG);
        String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        hintResId = getIntent().getIntExtra(EXTRA_HINT_RES_ID, -1);

        fragment = Fragment.instantiate(this, fragmentClassName, args);
        // Checked before the fragment is shown, so a wrong fragment class fails at launch rather
        // than at the cast in onPrepareOptionsMenu.
        if (!(fragment instanceof SearchView.OnQueryTextListener)) {
            throw new IllegalStateException("Activity must implement "
                    + SearchView.OnQueryTextListener.class.getSimpleName());
        }

        showFragment(fragment);
    }

    private void showFragment(Fragment fr) {
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(android.R.id.content, fr).commit();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    /**
     * Collapsing the search field is treated as leaving search, so the activity finishes without
     * setting a result.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onMapLocationSelected(MapLocation mapLocation) {
        Intent intent = new Intent();
        intent.putExtra(SearchActivity.SEARCH_RESULT, mapLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Profiles and spots open a detail screen on top of this one instead of returning a result, so
     * search stays open underneath.
     */
    @Override
    public void onProfileSelected(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        DetailedActivity.launchActivity(this, ProfileFragment.class, args, getString(R.string.people_ab_title));
    }

    @Override
    public void onSpotSelected(Spot spot) {
        Bundle args = new Bundle();
        args.putParcelable("spot", spot);
        DetailedActivity.launchActivity(this, SpotDetailedFragment.class, args, spot.getName());
    }

    @Override
    public void onShowFishSpots(Fish fish) {
        // do nothing

    }

    @Override
    public void onShowUserSpots(User user, boolean created, boolean following) {
        // do nothing
    }

    @Override
    public void onShowSpotFollowers(Spot spot) {
        // do nothing
    }

    @Override
    public void onNewWeatherLocationAdded(WeatherLocation weatherLocation) {
        Intent intent = new Intent();
        intent.putExtra(SearchActivity.SEARCH_RESULT, weatherLocation);
        setResult(RESULT_OK, intent);
        finish();
    }
}
