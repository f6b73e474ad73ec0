/*
 * Turns a result tapped in the inherited spot search list into a new weather location on the
 * server. A tap on a MapLocation or a Spot sends a NewWeatherLocationRequest with its id and a
 * flag for which kind it is, while a progress dialog shows. Success passes the created
 * WeatherLocation to the hosting OnNewWeatherLocationAddedListener, failure shows an error dialog,
 * and onPause hides the dialog and cancels the tagged request.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.fragment.listener.OnNewWeatherLocationAddedListener;
import com.zalvitro.request.NewWeatherLocationRequest;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.volley.VolleyHelper;

public class WeatherSearchFragment extends SpotSearchFragment {

    private Dialog progress;
    private static final String TAG_ADDING_LOCATION = "tag_adding_location";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnNewWeatherLocationAddedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnNewWeatherLocationAddedListener.class.getSimpleName());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows may hold either type; any other object creates no request and shows no dialog.
        Object item = l.getAdapter().getItem(position);
        NewWeatherLocationRequest request = null;

        if (item instanceof MapLocation) {
            int mapId = ((MapLocation) item).getId();
            // false marks a map location id, true a spot id.
            request = new NewWeatherLocationRequest(getActivity(), mapId, false, listener, errorListener);
        } else if (item instanceof Spot) {
            int spotId = ((Spot) item).getId();
            request = new NewWeatherLocationRequest(getActivity(), spotId, true, listener, errorListener);
        }

        if (request != null) {
            showLoading();

            request.setTag(TAG_ADDING_LOCATION);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hiding and cancelling together leave no pending request whose listener would dismiss or
        // report after the pause.
        hideLoading();

        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_ADDING_LOCATION);
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
            DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
        }
    };

    private Response.Listener<WeatherLocation> listener = new Response.Listener<WeatherLocation>() {
        @Override
        public void onResponse(WeatherLocation response) {
            hideLoading();
            ((OnNewWeatherLocationAddedListener)getActivity()).onNewWeatherLocationAdded(response);
        }
    };

    /**
     * Creates the progress dialog on first use and shows the same instance again afterwards.
     */
    private void showLoading() {
        if (progress == null) {
            progress = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        } else {
            progress.show();
        }
    }

    /**
     * Does nothing when no dialog has been created yet, as on a pause before any tap.
     */
    private void hideLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
