/*
 * Shows a challenge summary as a list of rounds under a header that holds the current user's name,
 * the achievements count and the gold, silver and bronze counts. newInstance packs the summary
 * into the fragment arguments. onViewCreated builds the header, styles the list and passes the
 * unpacked summary to updateView, which fills both the adapter and the header.
 */
package com.zalvitro.fragment;

import android.app.ListFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.adapter.ChallengeSummaryAdapter;
import com.zalvitro.entity.ChallengeSummary;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;

public class ChallengeSummaryFragment extends ListFragment {

    /**
     * Argument key under which newInstance stores the parcelled summary and onViewCreated reads it
     * back.
     */
    public static final String SUMMARY_KEY = "summary";

    private TextView title;
    private TextView achievements;
    private TextView silverCount;
    private TextView goldenCount;
    private TextView bronzeCount;
    ChallengeSummaryAdapter adapter;

    public static ChallengeSummaryFragment newInstance(ChallengeSummary challengeSummary) {
        Bundle args = new Bundle();
        args.putParcelable(SUMMARY_KEY, challengeSummary);
        ChallengeSummaryFragment fragment = new ChallengeSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_challenge_summary, null);
        title = (TextView) header.findViewById(R.id.txt_title);
        achievements = (TextView) header.findViewById(R.id.txt_achievements_count);
        silverCount = (TextView) header.findViewById(R.id.txt_silver_count);
        goldenCount = (TextView) header.findViewById(R.id.txt_golden_count);
        bronzeCount = (TextView) header.findViewById(R.id.txt_bronze_count);
        // The header is added before setListAdapter below, which is the order older ListView
        // versions require for header views.
        getListView().addHeaderView(header);
        // A transparent divider, with the dimension-based height set below, leaves plain gaps
        // between round items instead of lines. The transparent selector likewise hides the press
        // highlight.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.challenge_summary_list_items_divider_heihgt));
        getListView().setSelector(new ColorDrawable(0));
        ChallengeSummary challengeSummary = getArguments().getParcelable(SUMMARY_KEY);
        adapter = new ChallengeSummaryAdapter(getActivity());
        setListAdapter(adapter);
        updateView(challengeSummary);
    }

    private void updateView(ChallengeSummary challengeSummary){
        adapter.setItems(challengeSummary.getRounds());
        adapter.notifyDataSetChanged();

        // The title shows the signed-in user's name from the entity cache, not a name carried in
        // the summary.
        User currentUser = EntityCacheSession.getCurrentUser(getActivity());
        title.setText(currentUser.getName());
        achievements.setText(getString(R.string.challenge_summary_achievments_count_pattern,
               challengeSummary.getAchievementsCount()));

        // Appending "" turns the count into a String. Passing the raw int to setText would make it
        // read as a string resource id instead of a number.
        silverCount.setText(challengeSummary.getSilverCount()+"");
        goldenCount.setText(challengeSummary.getGoldCount()+"");
        bronzeCount.setText(challengeSummary.getBronzeCount()+"");
    }
}
