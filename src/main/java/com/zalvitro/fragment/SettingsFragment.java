/*
 * Shows account and preference rows: the names of the linked app, Facebook and Twitter accounts,
 * and a switch that asks the server to create a web page. Facebook state comes through the
 * UiLifecycleHelper, which receives every lifecycle call and activity result; its status callback
 * reloads the Facebook name. The Twitter name is fetched on a background thread and posted back to
 * the UI thread. Tapping a linked account opens an unlink screen for a result, and tapping an
 * unlinked one starts login. The switch sends a CreateWebPageRequest, and its Boolean answer sets
 * both the switch and the cached user.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.fragment.listener.OnSettingSelectedListener;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.CreateWebPageRequest;
import com.zalvitro.volley.VolleyHelper;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import twitter4j.Twitter;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Response.Listener<Boolean>, Response.ErrorListener, TwitterDialog.TwitterSetupCompletedListener {

	/**
	 * Request codes for the two unlink screens; onActivityResult matches them to refresh the right
	 * name.
	 */
	private static final int REQUEST_UNLINK_FACEBOOK = 12001;
	private static final int REQUEST_UNLINK_TWITTER = 12002;

	private TextView zalvitroName;
	private CompoundButton createWebPage;
	
	private TextView facebookName;
	private TextView twitterName;
	
	/**
	 * Modal progress shown while a web page request runs; it is created once in onCreate.
	 */
	private ProgressDialog progressDialog;
	private TwitterDialog twitterDialog;

	private UiLifecycleHelper uiLifecycleHelper;
	/**
	 * The Facebook session calls this on each state change, whether the change comes through the
	 * lifecycle helper or a login started in onClick, so the name row follows login and logout.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateFacebookName(session);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onClick casts the activity to this interface for three of its rows, so the check is made
		// up front.
		if (!(activity instanceof OnSettingSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnSettingSelectedListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		// Touches outside do not close the dialog; it stays open until the request answers or
		// fails, or until onPause.
		progressDialog.setCanceledOnTouchOutside(false);
		
		uiLifecycleHelper = new UiLifecycleHelper(getActivity(), callback);
		// The helper restores the Facebook session state from savedInstanceState, and each
		// lifecycle method below forwards to it.
		uiLifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiLifecycleHelper.onResume();
		
		// These values are reloaded from the cached user on every resume. The listener is detached
		// during setChecked, so restoring the cached value does not send a request.
		User user = EntityCacheSession.getCurrentUser(getActivity());
		zalvitroName.setText(user.getName());
		createWebPage.setOnCheckedChangeListener(null);
		createWebPage.setChecked(user.isCreatePage());
		createWebPage.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
		// Drops queued requests whose tag is the BaseRequest class object, then closes both
		// dialogs, so none is left showing while the fragment is paused.
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (twitterDialog != null) {
			twitterDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiLifecycleHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets a Facebook login started from onClick update the session.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful unlink refreshes a name; a cancelled unlink screen leaves both rows as
		// they were.
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_UNLINK_FACEBOOK) {
				updateFacebookName(Session.getActiveSession());
			}
			if (requestCode == REQUEST_UNLINK_TWITTER) {
				updateTwitterName();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);

		// All five rows go to onClick, which dispatches on the view id.
		v.findViewById(R.id.setting_account_zalvitro).setOnClickListener(this);
		v.findViewById(R.id.setting_account_facebook).setOnClickListener(this);
		v.findViewById(R.id.setting_account_twitter).setOnClickListener(this);
		v.findViewById(R.id.setting_push).setOnClickListener(this);
		v.findViewById(R.id.setting_privacy).setOnClickListener(this);
		
		createWebPage = (CompoundButton) v.findViewById(R.id.setting_web_page);
		zalvitroName = (TextView) v.findViewById(R.id.setting_account_zalvitro_name);
		facebookName = (TextView) v.findViewById(R.id.setting_account_facebook_name);
		twitterName = (TextView) v.findViewById(R.id.setting_account_twitter_name);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Fills both account names once the activity exists; later changes arrive through the
		// callback, onActivityResult or onTwitterSetupCompleted.
		updateTwitterName();
		
		Session session = Session.getActiveSession();
		updateFacebookName(session);
	}

	private void updateTwitterName() {
		final Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
		if (twitter != null) {
			// Cleared first, so the old name is not shown while the lookup runs.
			twitterName.setText(null);
			// Activity and text are captured here, so the worker thread calls no fragment methods,
			// which need an attached fragment.
			final Activity activity = getActivity();
			final String notLinked = getString(R.string.setting_account_not_linked_title);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// If the network lookup throws, the row falls back to the not-linked text.
					String name = notLinked;
					try {
						twitter4j.User twitterUser = twitter.showUser(twitter.getOAuthAccessToken().getUserId());
						name = twitterUser.getName();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					final String nameToSet = name;
					// The TextView may only be changed on the UI thread, so the result is posted
					// back to it.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							twitterName.setText(nameToSet);
						}
					});
				}
			}).start();
		} else {
			twitterName.setText(getString(R.string.setting_account_not_linked_title));
		}
	}

	private void updateFacebookName(final Session session) {
		// A missing or closed session shows the not-linked text without making a request.
		if (session != null && session.isOpened()) {
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, com.facebook.Response response) {
					// Only show the name if the session is still the active one
					if (session == Session.getActiveSession()) {
						if (user != null) {
							facebookName.setText(user.getName());
						}
					}
					// An error replaces the name with a fixed text.
					if (response.getError() != null) {
						facebookName.setText("Error");
					}
				}
			});
			request.executeAsync();
		} else {
			facebookName.setText(getString(R.string.setting_account_not_linked_title));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_account_zalvitro:
			((OnSettingSelectedListener) getActivity()).onShowAccountSettings();
			break;

		case R.id.setting_account_facebook:
			Session session = Session.getActiveSession();
			// With no open session, login starts through a LoginButton built in code and clicked
			// from code. setFragment routes the login result to this fragment's onActivityResult,
			// which forwards it to the helper.
			if (session == null || session.isClosed() || !session.isOpened()) {
				LoginButton btn = new LoginButton(getActivity());
				btn.setSessionStatusCallback(callback);
				btn.setFragment(SettingsFragment.this);
				btn.performClick();
			} else {
				unlinkFacebook();
			}
			break;

		case R.id.setting_account_twitter:
			// A null Twitter instance means no account is linked, so the setup dialog opens; when
			// setup finishes, onTwitterSetupCompleted is called.
			if (TwitterDialog.getTwitterInstance(getActivity()) == null) {
				twitterDialog = new TwitterDialog(getActivity(), this);
				twitterDialog.show();
			} else {
				unlinkTwitter();
			}
			break;

		case R.id.setting_push:
			((OnSettingSelectedListener) getActivity()).onShowPushSettings();
			break;

		case R.id.setting_privacy:
			((OnSettingSelectedListener) getActivity()).onShowPrivacy();
			break;
		}
	}

	private void unlinkTwitter() {
		Bundle arguments = new Bundle();
		// The type argument tells the unlink screen which account to remove.
		arguments.putInt(UnlinkFragment.ARG_TYPE, UnlinkFragment.TWITTER_UNLINK);

		String title = getString(R.string.setting_facebook_title);
		Intent intent = DetailedActivity.getLaunchIntent(getActivity(), UnlinkFragment.class, arguments, title, true);
		startActivityForResult(intent, REQUEST_UNLINK_TWITTER);
	}

	private void unlinkFacebook() {
		Bundle arguments = new Bundle();
		arguments.putInt(UnlinkFragment.ARG_TYPE, UnlinkFragment.FACEBOOK_UNLINK);

		String title = getString(R.string.setting_facebook_title);
		Intent intent = DetailedActivity.getLaunchIntent(getActivity(), UnlinkFragment.class, arguments, title, true);
		startActivityForResult(intent, REQUEST_UNLINK_FACEBOOK);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each user toggle shows the dialog and sends the new value; the switch shows the user's
		// choice until the server answers.
		progressDialog.show();
		CreateWebPageRequest request = new CreateWebPageRequest(getActivity(), isChecked, this, this);
		VolleyHelper.getQueue(getActivity()).add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On failure only the dialog closes; the switch and the cached user are left unchanged.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResponse(Boolean response) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		// Detaching the listener while the server's value is set keeps setChecked from firing
		// onCheckedChanged and sending another request.
		createWebPage.setOnCheckedChangeListener(null);
		createWebPage.setChecked(response);
		createWebPage.setOnCheckedChangeListener(this);
		// Kept in the cached user, which onResume restores the switch from.
		EntityCacheSession.getCurrentUser(getActivity()).setCreatePage(response);
	}

	@Override
	public void onTwitterSetupCompleted() {
		// Refreshes the Twitter row once the dialog has linked an account.
		updateTwitterName();
	}
}
