/*
 * No-argument callback signalling that one tutorial step was completed.
 */
package com.zalvitro.fragment.listener;

public interface OnTutorialStepCompletedListener {

    public void onTutorialStepCompleted();

}
