/*
 * Hosts one challenge round as two swipeable tabs. onCreate reads the round from the arguments,
 * and onCreateView binds a ViewPager to a sliding tab strip. The inner adapter builds each tab's
 * fragment for that same round whenever the pager asks for one.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.R;
import com.zalvitro.adapter.FragmentStatePagerAdapter;
import com.zalvitro.entity.Round;
import com.zalvitro.widget.SlidingTabLayout;

/**
 * One challenge round in two tabs: its challenges (ChallengeIndexFragment) and its leaderboard
 * (ChallengeLeaderboardFragment). The tabs are child fragments, so they go when the round does.
 */
public class ChallengeFragment extends Fragment {

    public static final String ARG_ROUND = "round";

    private Round round;

    public static ChallengeFragment newInstance(Round round) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ROUND, round);
        ChallengeFragment fragment = new ChallengeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, so that factory is the
        // way to create it.
        round = getArguments().getParcelable(ARG_ROUND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Distributing evenly gives the two tabs equal widths in the strip.
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(pager);

        return view;
    }

    /**
     * Position 0 is the round's challenges, position 1 its leaderboard.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the leaderboard, and getCount keeps positions to 0
            // and 1. Each call builds a new fragment, always for the same round.
            return position == 0 ? ChallengeIndexFragment.newInstance(round) :
                    ChallengeLeaderboardFragment.newInstance(round);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString resolves through the outer fragment, so titles are read only while it is
            // attached.
            return position == 0 ? getString(R.string.challenge_tab_challenges) :
                    getString(R.string.challenge_tab_leaderboard);
        }
    }
}
