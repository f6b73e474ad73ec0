/*
 * Three callbacks, each taking the user whose following, followers or catches were requested.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.User;

public interface OnUserInfoSelectedListener {

    public void onShowUserFollowingSelected(User user);

    public void onShowFollowersSelected(User user);

    public void onShowCatchesSelected(User user);

}
