/*
 * One no-argument callback for each kind of linked account that was unlinked.
 */
package com.zalvitro.fragment.listener;

public interface OnUnlinkAccountCompletedListener {
    void onFacebookAccountUnlinked();
    void onTwitterAccountUnlinked();
}
