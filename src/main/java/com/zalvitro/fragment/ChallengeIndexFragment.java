/*
 * Shows one round as a single list: a header with the prize image and description, the round's
 * challenges from ChallengesAdapter, and a footer that renders the round's how-it-works map as
 * bulleted paragraphs with bold keys. The round travels through the fragment arguments, which
 * newInstance sets and onCreate reads, and onViewCreated builds every part of the list from it.
 * Tapping a challenge row opens a detail screen that gets both the challenge and the round.
 */
package com.zalvitro.fragment;

import android.app.ListFragment;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.ChallengesAdapter;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Round;
import com.zalvitro.volley.VolleyHelper;

import java.util.Map;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class ChallengeIndexFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ChallengesAdapter adapter;
    public static final String ROUND = "round";
    private Round round;
    private NetworkImageView priseImg;
    private TextView priseDescription;
    private TextView howItWorks;

    /**
     * A null round is not put into the bundle, so the argument lookup in onCreate then yields
     * null.
     */
    public static ChallengeIndexFragment newInstance(Round round) {
        Bundle bundle = new Bundle();
        if (round != null) {
            bundle.putParcelable(ROUND, round);
        }

        ChallengeIndexFragment fragment = new ChallengeIndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read here because onViewCreated, which runs later, uses round for the header, the rows
        // and the footer.
        round = getArguments().getParcelable(ROUND);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View header = inflater.inflate(R.layout.fragment_challenge_prize_info, null);
        header.setClickable(false);
        priseImg = (NetworkImageView) header.findViewById(R.id.prise_img);
        priseDescription = (TextView) header.findViewById(R.id.txt_prise_description);

        priseImg.setImageUrl(round.getPrizeImgUrl(), VolleyHelper.getImageLoader(getActivity()));
        priseDescription.setText(round.getPrizeDescription());

        // The header is the first list item, so every adapter position is shifted by one, and
        // onItemClick corrects for that.
        getListView().addHeaderView(header);

        adapter = new ChallengesAdapter(getActivity());
        adapter.setItems(round.getChallengesList());
        setListAdapter(adapter);

        View footer = inflater.inflate(R.layout.fragment_how_it_works, null);
        footer.setClickable(false);
        howItWorks = (TextView) footer.findViewById(R.id.content);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Each entry becomes one paragraph, in the iteration order of the returned map. For
        // example ("Step 1", "Catch a fish") appends "Step 1 Catch a fish" plus a blank line, with
        // "Step 1" in bold.
        for (Map.Entry<String, String> e : round.getHowItWorks().entrySet()) {
            int start = sb.length();
            sb.append(e.getKey() + " ");
            // The bold span ends at the key's length, so the space appended after the key stays in
            // normal weight.
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, start + e.getKey().length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(e.getValue() + "\n\n");
            // The bullet covers the whole paragraph from start to the current end, trailing
            // newlines included, with a 15 px gap drawn in the header colour.
            sb.setSpan(new BulletSpan(15, getResources().getColor(R.color.summary_table_header_color)), start, sb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        howItWorks.setText(sb);
        getListView().addFooterView(footer);

        // A ColorDrawable with color 0 is fully transparent, so dividers only add spacing of the
        // given height and pressed rows show no highlight.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.challenge_list_items_divider_heihgt));
        getListView().setSelector(new ColorDrawable(0));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header views, so subtract them to get the adapter index. A result
        // outside the adapter means the header or the footer was tapped, which does nothing.
        position = position - getListView().getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            Challenge challenge = (Challenge) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable("challenge", challenge);
            bundle.putParcelable(ROUND, round);
            // The challenge's name becomes the title of the launched screen.
            DetailedActivity.launchActivity(getActivity(), ChallengeDetailsTabHostFragment.class, bundle, challenge.getName());
        }
    }
}
