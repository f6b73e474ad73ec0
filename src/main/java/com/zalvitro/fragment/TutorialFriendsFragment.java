/*
 * Shows a tutorial step listing people to follow from four sources: suggested users, phone
 * contacts, Facebook friends and Twitter friends, picked with a radio group. Each source's result
 * is cached in its own list field, where null means not loaded yet and an empty list means loading
 * failed or found nothing, so that source is not tried again. Changing tab goes through
 * onCheckedChanged, which either shows the cached list or clears the list behind a progress bar
 * and starts that source's loading. Contacts, Facebook and Twitter each gather identifiers
 * (e-mails or ids), send them in a TutorialFriendsRequest on the Volley queue, and their listeners
 * cache the page and re-render the current tab. The host activity must implement both listener
 * interfaces, and tapping a person or a favorite button reports the tutorial step as completed.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.FacebookUser;
import com.zalvitro.entity.Page;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnTutorialStepCompletedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.TutorialFriendsRequest;
import com.zalvitro.volley.VolleyHelper;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TutorialFriendsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		LoaderManager.LoaderCallbacks<Cursor>, TwitterDialog.TwitterSetupCompletedListener,
		TwitterDialog.TwitterSetupFailedListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private RadioGroup filter;
	private ListView usersList;
	private PeopleAdapter adapter;
	private TextView title;
	private ProgressBar progressBar;

	private TwitterDialog twitterDialog;

	private UiLifecycleHelper uiLifecycleHelper;

	/**
	 * Each running flag is set when that source's request is sent and cleared by its listeners, so
	 * repeated tab switches don't queue duplicates. facebookTabWasChecked stops facebookCallback
	 * from loading friends before the user has opened the Facebook tab.
	 */
	private boolean contactsRunning, facebookRunning, suggestedRunning, twitterRunning, facebookTabWasChecked;

	/**
	 * Each holds at most one page, wrapped in a list because adapter.replaceItems takes a list of
	 * pages; null versus empty decides in onCheckedChanged whether loading starts.
	 */
	private List<Page<User>> suggestedUsers, contactsUsers, facebookUsers, twitterUsers;
	/**
	 * Makes the extra read-permission request in handleFacebookLoading happen at most once per
	 * fragment; afterwards friends are loaded with whatever permissions the session has.
	 */
	private boolean doneFb = false;
	private static final List<String> READ_PERMISSIONS = Arrays.asList("user_friends");

	private Response.Listener<PeoplePage> suggestedListener = new Response.Listener<PeoplePage>() {
		@Override
		public void onResponse(PeoplePage response) {
			suggestedRunning = false;
			suggestedUsers = new ArrayList<Page<User>>();
			suggestedUsers.add(response);
			updateFilterUi();
		}
	};

	private Response.ErrorListener suggestedError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed suggested load ends the tutorial step instead of showing an empty tab; the
			// null check covers a response arriving after the fragment was detached.
			if (getActivity() != null) {
				((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
			}
			suggestedRunning = false;
		}
	};

	private Response.Listener<PeoplePage> contactsListener = new Response.Listener<PeoplePage>() {
		@Override
		public void onResponse(PeoplePage response) {
			contactsUsers = new ArrayList<Page<User>>();
			contactsUsers.add(response);
			updateFilterUi();
			contactsRunning = false;
		}
	};

	private Response.ErrorListener contactsError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			contactsRunning = false;
		}
	};

	private Response.Listener<PeoplePage> facebookListener = new Response.Listener<PeoplePage>() {
		@Override
		public void onResponse(PeoplePage response) {
			facebookUsers = new ArrayList<Page<User>>();
			facebookUsers.add(response);
			updateFilterUi();
			facebookRunning = false;
		}
	};

	private Response.ErrorListener facebookError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			facebookRunning = false;
			//otherwise stuff gets loaded again
			facebookUsers = Collections.emptyList();
			// Removes the progress bar as the empty view so the now-cached empty list no longer
			// looks like it is loading.
			updateErrorUi();
		}
	};

	private Response.Listener<PeoplePage> twitterListener = new Response.Listener<PeoplePage>() {
		@Override
		public void onResponse(PeoplePage response) {
			twitterUsers = new ArrayList<Page<User>>();
			twitterUsers.add(response);
			updateFilterUi();
			twitterRunning = false;
		}
	};

	private Response.ErrorListener twitterError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			twitterRunning = false;
			//otherwise stuff gets loaded again
			twitterUsers = Collections.emptyList();
			updateErrorUi();
		}
	};

	/**
	 * Shared by UiLifecycleHelper and the LoginButton in handleFacebookLoading, so both a login
	 * result and a restored session end here; friends load only once the session is open and holds
	 * user_friends.
	 */
	Session.StatusCallback facebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (facebookTabWasChecked && session.isOpened() && isSubsetOf(READ_PERMISSIONS, session.getPermissions())) {
				loadFacebookFriends();
			}
		}
	};

	/**
	 * Fails at attach time because later code casts getActivity() to both interfaces without
	 * checking.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OnImageSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
		}

		if (!(activity instanceof OnTutorialStepCompletedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnTutorialStepCompletedListener.class
					.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created with no items before any view exists; pagination is off because every source
		// caches a single page.
		adapter = new PeopleAdapter(getActivity(), null);
		adapter.setPaginationEnabled(false);
		adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
		adapter.setFavClickListener(this);

		// The helper only works if every lifecycle call below is forwarded to it, which is how
		// Facebook login results reach facebookCallback.
		uiLifecycleHelper = new UiLifecycleHelper(getActivity(), facebookCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tutorial_friends, container, false);

		title = (TextView) view.findViewById(R.id.tutorial_friends_title);

		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		progressBar.setVisibility(View.GONE);

		usersList = (ListView) view.findViewById(R.id.tutorial_friends_list);
		usersList.setOnItemClickListener(this);
		usersList.setAdapter(adapter);

		filter = (RadioGroup) view.findViewById(R.id.tutorial_friends_filter);
		filter.setOnCheckedChangeListener(this);
		// reset loaders
		suggestedRunning = facebookRunning = contactsRunning = twitterRunning = false;

		// Checking the radio button fires onCheckedChanged, which loads the suggested tab, or just
		// shows it if suggestedUsers is already cached.
		filter.check(R.id.tutorial_friends_suggested);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		uiLifecycleHelper.onResume();
		// Re-renders the current tab after returning from another screen, starting its load again
		// if its list is still null.
		onCheckedChanged(null, filter.getCheckedRadioButtonId());
	}

	@Override
	public void onPause() {
		super.onPause();

		// handleTwitterLoading only creates a new dialog when none is showing, so a dialog
		// dismissed here is recreated when the Twitter tab loads again.
		if (twitterDialog != null) {
			twitterDialog.dismiss();
		}

		uiLifecycleHelper.onPause();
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
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Called both by the radio group and directly with a null group; only checkedId is used.
		// For example, if facebookUsers is an empty list after an error, the Facebook branch shows
		// that empty list and does not call handleFacebookLoading again.
		switch (checkedId) {
			case R.id.tutorial_friends_suggested:
				title.setText(R.string.tutorial_friends_suggested);
				if (suggestedUsers != null) {
					adapter.replaceItems(suggestedUsers);
				} else {
					clearAdapter();
					handleSuggestedLoading();
				}
				break;

			case R.id.tutorial_friends_contacts:
				title.setText(R.string.tutorial_friends_contacts);
				if (contactsUsers != null) {
					adapter.replaceItems(contactsUsers);
				} else {
					clearAdapter();
					handleContactsLoading();
				}
				break;

			case R.id.tutorial_friends_facebook:
				// Set before loading so facebookCallback may act on the login that
				// handleFacebookLoading may start.
				facebookTabWasChecked = true;

				title.setText(R.string.tutorial_friends_facebook);
				if (facebookUsers != null) {
					adapter.replaceItems(facebookUsers);
				} else {
					clearAdapter();
					handleFacebookLoading();
				}
				break;

			case R.id.tutorial_friends_twitter:
				title.setText(R.string.tutorial_friends_twitter);
				if (twitterUsers != null) {
					adapter.replaceItems(twitterUsers);
				} else {
					clearAdapter();
					handleTwitterLoading();
				}
				break;
		}
	}

	/**
	 * A null Twitter instance means no stored Twitter setup, so the dialog is shown; its callbacks
	 * are onTwitterSetupCompleted and onTwitterSetupFailed.
	 */
	private void handleTwitterLoading() {
		Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
		if (twitter == null) {
			if (twitterDialog == null || !twitterDialog.isShowing()) {
				twitterDialog = new TwitterDialog(getActivity(), this, this);
				twitterDialog.show();
			}
		} else {
			onTwitterSetupCompleted();
		}
	}

	private void handleFacebookLoading() {
		Session session = Session.getActiveSession();
		// Without an open session, an unseen LoginButton is created and clicked to start the
		// Facebook login flow; the result arrives through onActivityResult and facebookCallback.
		if (session == null || session.isClosed() || !session.isOpened()) {
			// no open session: trigger the login flow
			LoginButton btn = new LoginButton(getActivity());
			btn.setSessionStatusCallback(facebookCallback);
			btn.setReadPermissions(READ_PERMISSIONS);
			btn.setFragment(this);
			btn.performClick();
		} else if (!doneFb & !isSubsetOf(READ_PERMISSIONS, session.getPermissions())) {
			doneFb = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getActivity(), READ_PERMISSIONS);
			newPermissionsRequest.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState sessionState, Exception e) {
					if (session.isOpened() && isSubsetOf(READ_PERMISSIONS, session.getPermissions())) {
						loadFacebookFriends();
					}
				}
			});
			session.requestNewReadPermissions(newPermissionsRequest);
		} else {
			loadFacebookFriends();
		}
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true. For
	 * example ["user_friends"] against ["public_profile"] gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private void loadFacebookFriends() {
		// The flag is cleared only by facebookListener, facebookError or the detached check below,
		// so one Graph call plus server request runs at a time.
		if (!facebookRunning) {
			facebookRunning = true;

			Session session = Session.getActiveSession();
			// Taken now because the Graph callback runs later, when getActivity() may be null.
			final Context context = getActivity().getApplicationContext();

			new Request(session, "/me/friends", null, HttpMethod.GET, new Request.Callback() {

				@Override
				public void onCompleted(com.facebook.Response graph) {
					// the fragment may have been detached meanwhile
					if (getActivity() == null) {
						facebookRunning = false;
						return;
					}

					Type type = new TypeToken<List<FacebookUser>>() {
					}.getType();
					// Parses the "data" array of the Graph response into FacebookUser objects.
					List<FacebookUser> facebookUsers = new GsonBuilder().create().fromJson(graph.getGraphObject().getProperty
							("data").toString(), type);
					StringBuilder ids = new StringBuilder();
					for (FacebookUser usr : facebookUsers) {
						ids.append(usr.getId()).append(",");
					}
					// Drops the trailing comma, so ids 12 and 34 become "12,34"; with no friends
					// the request is still sent with an empty string.
					if (ids.length() != 0) {
						ids.deleteCharAt(ids.length() - 1);
					}
					TutorialFriendsRequest req = new TutorialFriendsRequest(context, TutorialFriendsRequest.TYPE_FACEBOOK,
							ids.toString(), facebookListener, facebookError);
					VolleyHelper.getQueue(getActivity()).add(req);
				}
			}).executeAsync();
		}
	}

	private void handleContactsLoading() {
		// restartLoader rather than initLoader makes each uncached visit to the contacts tab query
		// the provider again; 0 is the only loader id used.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void handleSuggestedLoading() {
		if (!suggestedRunning) {
			suggestedRunning = true;

			// Requests page 1 of suggested users sorted by popularity for the current user.
			String url = ApiHelper.getPeoplesUrl(EntityCacheSession.getCurrentUser(getActivity()), 1, PeopleFragment
					.PeopleSort.POPULAR, PeopleFragment.PeopleType.SUGGESTED);
			BaseJsonRequest<PeoplePage> request = new BaseJsonRequest<PeoplePage>(getActivity(), PeoplePage.class, url,
					suggestedListener, suggestedError);
			VolleyHelper.getQueue(getActivity()).add(request);
		}
	}

	private void clearAdapter() {
		adapter.clear();
		// With the list emptied, the progress bar acts as the empty view and shows until items
		// arrive.
		usersList.setEmptyView(progressBar);
	}

	private void updateErrorUi() {
		usersList.setEmptyView(null);
		progressBar.setVisibility(View.GONE);
		updateFilterUi();
	}

	private void updateFilterUi() {
		onCheckedChanged(null, filter.getCheckedRadioButtonId());
	}

	/*CONTACTS HANDLING*/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Reads only rows of the e-mail MIME type from the contacts data table, returning the row
		// id and the address.
		String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA};
		String selection = ContactsContract.Data.MIMETYPE + "= ?";
		String[] selectionArgs = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
		return new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		StringBuilder emails = new StringBuilder();
		// No contacts provider or permission gives a null cursor, read as no e-mails.
		if (data == null) {
			contactsUsers = Collections.emptyList();
			updateErrorUi();
			return;
		}

		int emailIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		// Rewinds before the loop, since the loader can deliver a cursor that was already read.
		data.moveToPosition(-1);
		while (data.moveToNext()) {
			emails.append(data.getString(emailIndex)).append(",");
		}
		if (emails.length() == 0) {
			contactsUsers = Collections.emptyList();
			updateErrorUi();
		} else if (!contactsRunning) {
			contactsRunning = true;
			emails.deleteCharAt(emails.length() - 1);
			TutorialFriendsRequest req = new TutorialFriendsRequest(getActivity(), TutorialFriendsRequest.TYPE_CONTACT,
					emails.toString().toLowerCase(), contactsListener, contactsError);
			VolleyHelper.getQueue(getActivity()).add(req);
		}
	}

	/**
	 * The cursor is not kept in any field, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/*TWITTER HANDLING*/
	@Override
	public void onTwitterSetupCompleted() {
		// Reached from the dialog or directly from handleTwitterLoading; the ids are fetched on a
		// background thread because twitter4j calls block.
		Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
		new LoadTwitterUsersTask(twitter).execute();
	}

	@Override
	public void onTwitterSetupFailed() {
		twitterUsers = Collections.emptyList();
		updateErrorUi();
	}

	/**
	 * Fetches followed-account ids off the main thread and hands them back as one comma-separated
	 * string.
	 */
	private final class LoadTwitterUsersTask extends AsyncTask<Void, Void, String> {
		private Twitter twitter;

		private LoadTwitterUsersTask(Twitter twitter) {
			this.twitter = twitter;
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder twitterIds = new StringBuilder();
			try {
				// first 1000
				long[] ids = twitter.getFriendsIDs(-1).getIDs();
				// Cursor -1 asks for the first page of ids; a longer array is cut to 1000, so 1500
				// ids become the first 1000. A TwitterException leaves the string empty, which
				// onPostExecute treats as a failure.
				ids = ids.length > 1000 ? Arrays.copyOf(ids, 1000) : ids;
				for (long id : ids) {
					twitterIds.append(id).append(",");
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return twitterIds.toString();
		}

		@Override
		protected void onPostExecute(String twitterIds) {
			// An empty string caches an empty list, so the tab stops loading and shows no users.
			if (TextUtils.isEmpty(twitterIds)) {
				twitterUsers = Collections.emptyList();
				updateErrorUi();
			} else if (!twitterRunning) {
				twitterRunning = true;

				if (getActivity() == null) {
					return;
				}

				TutorialFriendsRequest req = new TutorialFriendsRequest(getActivity(), TutorialFriendsRequest.TYPE_TWITTER,
						twitterIds, twitterListener, twitterError);
				VolleyHelper.getQueue(getActivity()).add(req);
			}
		}
	}

	/*ADAPTER HANDLING*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((Checkable) view.findViewById(R.id.people_favorite)).toggle();
		((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
	}

	/**
	 * Set on the adapter as its favorite-click listener, so tapping a favorite button also counts
	 * as finishing the step.
	 */
	@Override
	public void onClick(View v) {
		((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
	}
}
