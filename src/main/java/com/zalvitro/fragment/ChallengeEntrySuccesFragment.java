/*
 * Shows the outcome of a submitted challenge entry, reading the score and prize from the host
 * activity's intent under ChallengeDetailsTabHostFragment's SCORE and PRIZE keys. A missing or
 * empty prize shows a thumbs-up with good-luck and no-prize texts, while gold, silver or bronze
 * picks the matching cup and title. The done button finishes the activity.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.R;

public class ChallengeEntrySuccesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_challenge_entry_success, container, false);

        // A missing score shows as 0.
        final int score = getActivity().getIntent().getIntExtra(ChallengeDetailsTabHostFragment.SCORE, 0);
        final String prize = getActivity().getIntent().getStringExtra(ChallengeDetailsTabHostFragment.PRIZE);

        final ImageView cup = (ImageView) view.findViewById(R.id.cup);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView congrats = (TextView) view.findViewById(R.id.congrats);
        final TextView points = (TextView) view.findViewById(R.id.points);

        if (prize == null || prize.isEmpty()) {
            cup.setImageResource(R.drawable.ic_thumb_up);
            title.setText(R.string.zalvitro_good_luck);
            congrats.setText(R.string.no_prize_congrats);
        } else {
            switch (prize) {
                case "gold":
                    cup.setImageResource(R.drawable.summary_cup_gold);
                    title.setText(R.string.challenge_got_gold_title);
                    break;
                case "silver":
                    cup.setImageResource(R.drawable.summary_cup_silver);
                    title.setText(R.string.challenge_got_silver_title);
                    break;
                case "bronze":
                    cup.setImageResource(R.drawable.summary_cup_bronze);
                    title.setText(R.string.challenge_got_bronze_title);
                    break;
                // Any other non-empty prize keeps the layout's own image and title but still gets
                // the general congratulations text.
                default:
                    break;
            }

            congrats.setText(R.string.congrats);
        }

        // The score is shown through a pattern string in every case, with or without a prize.
        points.setText(getString(R.string.score_amount_pattern, score));

        final Button buttonDone = (Button) view.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }
}
