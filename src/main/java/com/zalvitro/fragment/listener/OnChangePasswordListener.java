/*
 * No-argument callback signalling that changing the password was chosen.
 */
package com.zalvitro.fragment.listener;

public interface OnChangePasswordListener {

    void onChangePasswordSelected();

}
