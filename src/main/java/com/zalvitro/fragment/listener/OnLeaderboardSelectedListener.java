/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.zalvitro.fragment.listener;

public interface OnLeaderboardSelectedListener {

}
