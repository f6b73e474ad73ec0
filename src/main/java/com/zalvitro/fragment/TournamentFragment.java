/*
 * Shows one tournament as two swipeable tabs, details and entries, and offers an enter action in
 * the options menu while the tournament is running. The tournament comes from the fragment
 * arguments set by newInstance or, when there are no arguments, from the host activity's intent,
 * and it is read in onAttach. onCreateView then builds the pager through init, which wires the tab
 * strip, its colours and the page listener. Selecting a page recolours the tab titles and
 * re-checks the enter item. The enter action opens a catch input screen for a result, and a
 * successful save opens a success screen that is given the catch's rank. onResponse rebuilds the
 * pager from a fetched Tournament, and queued BaseRequest-tagged requests are cancelled on pause.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.FragmentStatePagerAdapter;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Tournament;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.SlidingTabLayout;

import java.util.Date;

public class TournamentFragment extends Fragment implements Response.Listener<Tournament>, Response.ErrorListener,
        ViewPager.OnPageChangeListener {

    /**
     * Intent extra key under which the saved catch's tournament rank is handed to the success
     * screen in onActivityResult.
     */
    public static final String CURRENT_RANK = "current_rank";
    /**
     * Key for the tournament in both the fragment arguments and the host activity's intent extras.
     */
    public static final String TOURNAMENT = "tournament";
    /**
     * Request code that ties the startActivityForResult call in onOptionsItemSelected to its
     * branch in onActivityResult.
     */
    private static final int REQUEST_ADD_ENTRY = 8001;
    private TextView emptyText;
    private View progressBar;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager pager;
    /**
     * First child of the tab strip, holding one TextView per tab; set in setUpTabStrip and read
     * again in onPageSelected.
     */
    private LinearLayout mTabsLinearLayout;
    private Tournament tournament;
    /**
     * Menu kept from onCreateOptionsMenu so that onPageSelected can update the enter item's
     * visibility.
     */
    private Menu menu;


    /**
     * Arguments take priority, and the intent is a fallback only when there is no arguments bundle
     * at all. The tournament must be non-null before the menu is created, because showEnterButton
     * reads its dates.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (null != args) {
            this.tournament = args.getParcelable(TOURNAMENT);
        } else {
            if (null == tournament && getActivity().getIntent().hasExtra(TOURNAMENT)) {
                this.tournament = getActivity().getIntent().getParcelableExtra(TOURNAMENT);
            }
        }
    }

    /**
     * The tournament goes into the arguments under TOURNAMENT, which is where onAttach reads it
     * first.
     */
    public static TournamentFragment newInstance(Tournament t) {
        Bundle args = new Bundle();
        args.putParcelable(TOURNAMENT, t);
        TournamentFragment f = new TournamentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued Volley requests tagged with BaseRequest.class, so that their listeners do
        // not touch this fragment's views after it pauses.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.tournament_menu, menu);
        // Visibility is fixed by the current date when the menu is built, and it is re-checked on
        // every page change.
        showEnterButton(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.tournament_enter_action:
                // The tournament goes along under the same "tournament" key as TOURNAMENT. The
                // saved catch comes back through onActivityResult with REQUEST_ADD_ENTRY.
                Intent startIntent = PickerActivity.getLaunchIntent(getActivity(), CatchInputFragment.class, null, getString(R.string.tournament_new_entry));
                startIntent.putExtra("tournament", tournament);
                startActivityForResult(startIntent, REQUEST_ADD_ENTRY);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Fixed two-page adapter where both pages are built from the same tournament. It is an inner
     * class because getPageTitle uses the outer fragment's getString.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private Tournament tournament;

        public PagerAdapter(FragmentManager fm, Tournament tournament) {
            super(fm);
            this.tournament = tournament;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the details page, and any other position gives the leaderboard;
            // getCount limits positions to 0 and 1.
            return position == 0 ? TournamentDetailsFragment.newInstance(tournament) : TournamentLeaderboardFragment.newInstance(tournament);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.tournament_details) : getString(R.string.tournament_entries);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tournament, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        progressBar = rootView.findViewById(android.R.id.progress);
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        // init must run after all four views are looked up, since it uses each of them.
        init();
        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Tournament t) {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // Replaces the adapter with one for the fetched tournament t. The tournament field is left
        // unchanged, so showEnterButton keeps using the earlier dates.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), t));
        pager.setOnPageChangeListener(this);
    }

    /**
     * setViewPager comes after setAdapter, and setUpTabStrip comes last, because setUpTabStrip
     * expects the strip's first child to already hold one TextView per page.
     */
    public void init() {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), tournament));
        pager.setOnPageChangeListener(this);
        slidingTabLayout.setOnPageChangeListener(this);
        slidingTabLayout.setDistributeEvenly(true);
        // Every tab gets the same indicator colour and a white divider, whatever its position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tournament_tab_divider);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.white);
            }
        });
        slidingTabLayout.setViewPager(pager);
        setUpTabStrip();
    }

    /**
     * Sets the starting colours for page 0, with tab 0 highlighted and the rest white, matching
     * what onPageSelected(0) would do. Every child is cast to TextView, so a different tab view
     * type would throw here.
     */
    public void setUpTabStrip() {
        mTabsLinearLayout = ((LinearLayout) slidingTabLayout.getChildAt(0));
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); ++i) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
            tv.setTextColor(getResources().getColor(R.color.tournament_tab_divider));
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.tournament_tab_divider));
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; any other result goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_ENTRY:
                    // The result intent must carry a FishCatch under "result_fish_catch". For
                    // example, a catch ranked 3 opens the success screen with current_rank 3.
                    FishCatch savedCatch = data.getParcelableExtra("result_fish_catch");
                    Intent startIntent = PickerActivity.getLaunchIntent(getActivity(), TournamentEntrySuccesFragment.class, null, getString(R.string.tournament_new_entry));
                    startIntent.putExtra(CURRENT_RANK, savedCatch.getTournamentRank());
                    startActivity(startIntent);
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Re-checks the enter item, then highlights only the selected tab. For example, with position
     * 1, tab 1 takes the divider colour and tab 0 turns white.
     */
    @Override
    public void onPageSelected(int position) {
        showEnterButton(menu);
        for (int tabIndx = 0; tabIndx < mTabsLinearLayout.getChildCount(); ++tabIndx) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(tabIndx);
            if (tabIndx == position) {
                tv.setTextColor(getResources().getColor(R.color.tournament_tab_divider));
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The enter item is visible exactly when DateHelper reports that now falls between the
     * tournament's start and end dates. The menu passed in must contain tournament_enter_action.
     */
    private void showEnterButton(Menu menu){
        if (DateHelper.isCurrentDateInInterval(tournament.getStartDate(), tournament.getEndDate(), new Date(System.currentTimeMillis()))){
            menu.findItem(R.id.tournament_enter_action).setVisible(true);
        } else {
            menu.findItem(R.id.tournament_enter_action).setVisible(false);
        }
    }
}
