/*
 * No-argument callback signalling that the tutorial has started.
 */
package com.zalvitro.fragment.listener;

public interface OnTutorialStartedListener {

    public void onTutorialStarted();

}
