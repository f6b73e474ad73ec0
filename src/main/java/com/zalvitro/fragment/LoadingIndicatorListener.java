/*
 * Callback pair signalling that some loading has started and stopped.
 */
package com.zalvitro.fragment;

public interface LoadingIndicatorListener {

    void onLoadingStart();

    void onLoadingStop();
}
