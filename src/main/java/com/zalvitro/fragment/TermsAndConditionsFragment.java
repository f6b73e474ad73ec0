/*
 * Inflates R.layout.fragment_terms_and_conditions without attaching it to the container, and keeps
 * no state, arguments or listeners of its own.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.R;

/**
 * Shows the terms and conditions of the challenges.
 */
public class TermsAndConditionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }
}
