/*
 * Hosts a challenge screen with two swipeable tabs, challenge details and the user's entries, plus
 * an action to enter a new catch. The challenge and round come from the fragment arguments or, if
 * none were set, from the host activity's intent. onCreateView builds the pager and sliding tabs
 * and sets the action bar title and subtitle, and the options menu hides the enter action once the
 * challenge is no longer in play. Entering opens CatchInputFragment in PickerActivity for a
 * result, and a successful result opens ChallengeEntrySuccesFragment with the returned score and
 * prize.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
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

import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.FragmentStatePagerAdapter;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Round;
import com.zalvitro.widget.SlidingTabLayout;

public class ChallengeDetailsTabHostFragment extends Fragment
        implements  ViewPager.OnPageChangeListener{

    /**
     * Must match the two cases that PagerAdapter's getItem and getPageTitle tell apart.
     */
    private static final int TABS_COUNT = 2;

    public static final String CHALLENGE_KEY = "challenge";
    public static final String ROUND_KEY = "round";

    /**
     * Extra keys that ChallengeEntrySuccesFragment reads back from its activity's intent.
     */
    public static final String SCORE = "score";
    public static final String PRIZE = "prize";

    /**
     * Request code that ties the catch input screen's result back to onActivityResult.
     */
    public static final int REQUEST_ADD_ENTRY = 8001;

    private Challenge challenge;
    private Round round;

    private ViewPager pager;
    private SlidingTabLayout slidingTabLayout;
    private LinearLayout mTabsLinearLayout;


    public static ChallengeDetailsTabHostFragment newInstance(Challenge challenge, Round round) {
        final Bundle args = new Bundle();

        args.putParcelable(CHALLENGE_KEY, challenge);
        args.putParcelable(ROUND_KEY, round);

        final ChallengeDetailsTabHostFragment fragment = new ChallengeDetailsTabHostFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both paths use the same keys, so an activity intent carrying CHALLENGE_KEY and ROUND_KEY
        // extras works as well as newInstance.
        Bundle args = getArguments();

        if (args != null) {
            challenge = args.getParcelable(CHALLENGE_KEY);
            round = args.getParcelable(ROUND_KEY);
        } else {
            challenge = getActivity().getIntent().getParcelableExtra(CHALLENGE_KEY);
            round = getActivity().getIntent().getParcelableExtra(ROUND_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // setupTabs must run after pager and slidingTabLayout are found, since it uses both.
        setupTabs();

        // The action bar shows the challenge number as title and the round number as subtitle,
        // using the same string patterns as the details tab.
        getActivity().getActionBar().setTitle(getString(R.string.challenge_number_pattern,
                challenge.getNumber()));
        getActivity().getActionBar().setSubtitle(getString(R.string.round_number_pattern,
                round.getNumber()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call the framework does not ask this fragment for menu items, so the menu
        // callbacks below never run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.challenge_details_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The enter action stays visible only while the challenge is in play.
        if (!challenge.isInPlay()) {
            menu.findItem(R.id.challenge_enter_action).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.challenge_enter_action:
                final Intent startIntent = PickerActivity.getLaunchIntent(getActivity(),
                        CatchInputFragment.class, null,
                        getString(R.string.tournament_new_entry));

                // The challenge is attached to the launch intent under CHALLENGE_KEY.
                startIntent.putExtra(CHALLENGE_KEY, challenge);

                startActivityForResult(startIntent, REQUEST_ADD_ENTRY);
                break;

            default:
                // Items this fragment doesn't handle go to the superclass, and its return value is
                // passed on.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, such as a cancel, goes to the superclass, while an OK result
        // with another request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_ENTRY:
                    // The returned catch's achievements supply the score and prize for the success
                    // screen.
                    final FishCatch fishCatch = data.getParcelableExtra("result_fish_catch");

                    final Intent intent = PickerActivity.getLaunchIntent(getActivity(),
                            ChallengeEntrySuccesFragment.class, null,
                            getString(R.string.tournament_new_entry));

                    intent.putExtra(SCORE, fishCatch.getChallengeAchievements().getScore());
                    intent.putExtra(PRIZE, fishCatch.getChallengeAchievements().getPrize());

                    startActivity(intent);
                    break;

                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupTabs() {

        // The adapter gets the child fragment manager, so the tab fragments belong to this
        // fragment rather than to the activity.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), challenge));
        pager.setOnPageChangeListener(this);

        // Both the pager and the tab layout report page changes to this fragment.
        slidingTabLayout.setOnPageChangeListener(this);
        slidingTabLayout.setDistributeEvenly(true);
        // The indicator uses the tab divider color and the dividers are white for every position.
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
        // The tab strip is read only after setViewPager has attached the pager.
        setUpTabStrip();

    }

    /**
     * Colors the tab titles so the first one looks selected, matching the pager's starting page.
     * It assumes the tab layout's first child is a LinearLayout holding one TextView per tab; any
     * other child type makes the casts throw.
     */
    public void setUpTabStrip() {
        mTabsLinearLayout = (LinearLayout) slidingTabLayout.getChildAt(0);

        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);

            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.tournament_tab_divider));
            } else {
                tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same coloring as setUpTabStrip, but for the newly selected position. With two
        // tabs, selecting 1 gives tab 1 the divider color and tab 0 the date text color.
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);

            if (i == position) {
                tv.setTextColor(getResources().getColor(R.color.tournament_tab_divider));
            } else {
                tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * A non-static inner class, so getItem can read the outer round field and getPageTitle can
     * call the outer getString.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private Challenge challenge;

        public PagerAdapter(FragmentManager fm, Challenge challenge) {
            super(fm);
            this.challenge = challenge;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the details tab; every other position, here only 1, is the entries
            // tab.
            return position == 0 ? ChallengeDetailsFragment.newInstance(challenge, round) :
                    ChallengeYourEntriesFragment.newInstance(challenge);
        }

        @Override
        public int getCount() {
            return TABS_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.challenge_details) :
                    getString(R.string.challenge_your_entries);
        }
    }
}
