/*
 * Single callback receiving the user whose profile was picked.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.User;

public interface OnProfileSelectedListener {

    public void onProfileSelected(User user);

}
