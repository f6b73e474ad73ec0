/*
 * Loads the user's Facebook friends once the activity exists and lists them with
 * FacebookUserAdapter; a Graph error shows a generic error text instead.
 */
package com.zalvitro.fragment;

import android.app.ListFragment;
import android.os.Bundle;

import com.zalvitro.R;
import com.zalvitro.adapter.FacebookUserAdapter;
import com.zalvitro.entity.FacebookUser;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists the user's Facebook friends from the Graph API. The open session already holds the
 * friends permission.
 */
public class FacebookFriendsFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new Request(Session.getActiveSession(), "/me/friends", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response graph) {
                // The callback can land after the fragment has left its activity, when getString
                // would throw and the adapter would have no context.
                if (getActivity() == null) {
                    return;
                }
                if (graph.getError() != null) {
                    setEmptyText(getString(R.string.error_unknown));
                    setListShown(true);
                    return;
                }
                // The response's data array is turned into FacebookUser objects by Gson; the
                // anonymous TypeToken keeps the List element type at run time.
                List<FacebookUser> friends = new GsonBuilder().create().fromJson(
                        graph.getGraphObject().getProperty("data").toString(),
                        new TypeToken<List<FacebookUser>>() {
                        }.getType());
                FacebookUserAdapter adapter = new FacebookUserAdapter(getActivity(), friends);
                // The host activity must implement OnImageSelectedListener, or this cast throws.
                adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
                setEmptyText(getString(R.string.no_items));
                setListAdapter(adapter);
            }
        }).executeAsync();
    }
}
