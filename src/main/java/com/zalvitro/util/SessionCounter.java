/*
 * Counts app sessions to decide when to prompt for a profile picture or for email confirmation. A
 * single shared instance loads its counters and last-session time from preferences.
 * onStart(activity) counts a new session only after a gap since the last onStop, then may show a
 * dialog, and onStop stores the counters back. onStart and onStop are meant to bracket each
 * visible period, and counts since the last onStop are not persisted.
 */
package com.zalvitro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.dialogs.EmailConfirmationDialog;
import com.zalvitro.fragment.dialogs.InputEmailDialog;
import com.zalvitro.fragment.dialogs.UploadPictureDialog;
import com.zalvitro.widget.ZalvitroTextView;

public class SessionCounter {
	private static final int EMAIL_COUNT_LIMIT = 8;
	private static final int PICTURE_COUNT_LIMIT = 9;
	/**
	 * Gap in milliseconds between lastTime and now that must be exceeded for a new session to
	 * count.
	 */
	private static final int SESSION_TIME_MS = 5000;
	
	private long lastTime;
	private int emailConfirmationCount;
	private int pictureUploadCount;

	private static SessionCounter sessionCounter;
	private Context appContext;

	private SessionCounter(Context appContext) {
		// Keeps the application context, so the singleton holds no activity.
		this.appContext = appContext.getApplicationContext();
		emailConfirmationCount = SharedPreferenceHelper.getEmailConfirmationCount(appContext);
		pictureUploadCount = SharedPreferenceHelper.getPictureSessionCount(appContext);
		lastTime = SharedPreferenceHelper.getLastSessionTime(appContext);
	}
	
	public static SessionCounter getInstance(Context context) {
		if (sessionCounter == null) {
			sessionCounter = new SessionCounter(context);
		}
		return sessionCounter;
	}
	
	private void increment() {
		// abs makes a clock set backwards count as well. Example: with onStop at t, an onStart at
		// t+3000 adds nothing, while one at t+6000 raises both counters by one.
		if (Math.abs(System.currentTimeMillis() - lastTime) > SESSION_TIME_MS) {
			emailConfirmationCount++;
			pictureUploadCount++;
			lastTime = System.currentTimeMillis();
		}
	}

	public void onStart(Activity activity) {
		increment();
		if (pictureUploadCount >= PICTURE_COUNT_LIMIT) {
			// The counter resets on reaching the limit whether or not the dialog is shown, so the
			// next prompt needs another nine sessions.
			pictureUploadCount = 0;
			User user = SharedPreferenceHelper.getUser(appContext);
			if (user != null && TextUtils.isEmpty(user.getProfilePicture())) {
				if (SharedPreferenceHelper.isPictureUpload(appContext)) {
					new UploadPictureDialog().show(activity.getFragmentManager(), "UploadPictureDialog");
				}
			}
		}
		
		User user = SharedPreferenceHelper.getUser(appContext);
		if (user != null) {
			if (user.isEmailValidated()) {
				// A validated email keeps the counter at zero, and with no stored user the counter
				// is left as it is.
				emailConfirmationCount = 0;
			}
			else if (emailConfirmationCount >= EMAIL_COUNT_LIMIT) {
				emailConfirmationCount = 0;
				
				// The counter is already reset, and the dialog shows only when this preference
				// flag is set.
				if (SharedPreferenceHelper.isRequestEmailValidate(appContext)) {
					PreConfirmDialog.newInstance(user.getEmail(), user.getName())
									.show(activity.getFragmentManager(), "PreConfirmDialog");
				}
			}
		}
	}

	public void onStop() {
		// Updates last time and saves all variables.
		lastTime = System.currentTimeMillis();
		SharedPreferenceHelper.saveEmailConfirmationCount(appContext, emailConfirmationCount);
		SharedPreferenceHelper.savePictureSessionCount(appContext, pictureUploadCount);
		SharedPreferenceHelper.saveLastSessionTime(appContext, lastTime);
	}

	/**
	 * Asks whether the stored email is right: yes opens EmailConfirmationDialog for that email,
	 * and no opens InputEmailDialog with the user's name. Email and name travel in the arguments
	 * bundle, which the framework keeps when it re-creates the fragment.
	 */
	public static final class PreConfirmDialog extends DialogFragment {
		
		static PreConfirmDialog newInstance(String email, String name) {
			Bundle arg = new Bundle();
			arg.putString("email", email);
			arg.putString("name", name);
			
			PreConfirmDialog fr = new PreConfirmDialog();
			fr.setArguments(arg);
			return fr;
		}
		
		private String getEmail() {
			return getArguments().getString("email");
		}
		
		private String getName() {
			return getArguments().getString("name");
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			TextView text = new ZalvitroTextView(getActivity());
			int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
			text.setPadding(padding, padding, padding, padding);
			// setTextSize(float) takes scaled pixels.
			text.setTextSize(21.0f);
			text.setText(getString(R.string.email_confirm_msg, getEmail()));
			return new AlertDialog.Builder(getActivity())
							.setView(text)
							.setPositiveButton(R.string.email_confirm_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									EmailConfirmationDialog.getInstance(getEmail()).show(getFragmentManager(),
														"EmailConfirmationDialog");
								}
							})
							.setNegativeButton(R.string.email_confirm_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									InputEmailDialog.getInstance(getName()).show(getFragmentManager(), "InputEmailDialog");
								}
							}).create();
		}
	}
}
