/*
 * Inflates the opening tutorial screen and passes a tap on its start button to the host activity
 * as onTutorialStarted. onAttach rejects any activity that does not implement
 * OnTutorialStartedListener with IllegalStateException. That check lets onClick cast getActivity()
 * directly.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.R;
import com.zalvitro.fragment.listener.OnTutorialStartedListener;

/**
 * First tutorial screen; its start button begins the tutorial steps.
 */
public class TutorialIntroFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnTutorialStartedListener)) {
            throw new IllegalStateException("Activity must implement " + OnTutorialStartedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_intro, container, false);
        // The fragment is the click handler for this one button.
        view.findViewById(R.id.tutorial_intro_start).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ((OnTutorialStartedListener) getActivity()).onTutorialStarted();
    }
}
