/*
 * Five no-argument callbacks, each named for the settings area it shows.
 */
package com.zalvitro.fragment.listener;

public interface OnSettingSelectedListener {

    public void onShowPrivacy();

    public void onShowAccountSettings();

    public void onShowPushSettings();

    public void onShowFacebookSettings();

    public void onShowTwitterSettings();

}
