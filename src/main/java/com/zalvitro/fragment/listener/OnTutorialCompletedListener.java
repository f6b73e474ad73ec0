/*
 * No-argument callback signalling that the tutorial was completed.
 */
package com.zalvitro.fragment.listener;

public interface OnTutorialCompletedListener {

    public void onTutorialCompleted();

}
