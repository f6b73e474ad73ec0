/*
 * Callbacks for a chosen login method, completed login, or forgotten password.
 */
package com.zalvitro.fragment;

import com.zalvitro.entity.User;

public interface LoginListener {

    void onLoginMethodSelected(int loginMethod);

    void onLoginCompleted(User user);

    void onForgotPassword();

}
