/*
 * Shows the confirmation after a tournament entry: the rank comes from the activity intent's
 * current_rank extra and is formatted into the rank text, and the Done button finishes the hosting
 * activity.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitro.R;

public class TournamentEntrySuccesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tournament_entry_success, container, false);
        // When the extra is absent, the default of -1 is printed as the rank.
        int currentRank = getActivity().getIntent().getIntExtra("current_rank", -1);
        String rankString = String.format(getActivity().getString(R.string.tournament_entry_success_rank), currentRank);
        ((TextView) view.findViewById(R.id.current_rank)).setText(rankString);
        Button buttonDone = (Button) view.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }
}
