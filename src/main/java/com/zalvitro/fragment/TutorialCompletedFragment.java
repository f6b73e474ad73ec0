/*
 * Inflates the closing tutorial screen and passes a tap on its done button to the host activity as
 * onTutorialCompleted. onAttach first checks that the activity implements
 * OnTutorialCompletedListener, so onClick can cast getActivity() without a check. A host that does
 * not implement it fails with IllegalStateException when the fragment attaches.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.R;
import com.zalvitro.fragment.listener.OnTutorialCompletedListener;

/**
 * Last tutorial screen. The action bar is hidden here, so its own button finishes the tutorial.
 */
public class TutorialCompletedFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnTutorialCompletedListener)) {
            throw new IllegalStateException("Activity must implement " + OnTutorialCompletedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_completed, container, false);
        // Only the done button is wired, and the fragment itself handles its click.
        view.findViewById(R.id.tutorial_completed_done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ((OnTutorialCompletedListener) getActivity()).onTutorialCompleted();
    }
}
