/*
 * Lists the user's saved weather locations, headed after each successful load by a locally built
 * Near me entry, and lets the user pick, add or remove one. The list is fetched in onCreate and
 * again on resume while the adapter is still empty, and onResponse rebuilds the adapter from
 * scratch. A menu action opens the search screen, whose result is inserted below Near me, and a
 * long press offers removal through a RemoveWeatherLocationRequest behind a progress dialog.
 * Selecting a row hands its WeatherLocation to the hosting activity.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.adapter.WeatherLocationAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.entity.WeatherLocationPage;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnWeatherLocationSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.RemoveWeatherLocationRequest;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.volley.VolleyHelper;

public class WeatherLocationListFragment extends ListFragment implements Response.Listener<WeatherLocationPage>,
        Response.ErrorListener, AdapterView.OnItemLongClickListener {

    /**
     * Created once in onCreate and kept across view recreation; a count of zero means no load has
     * succeeded yet, since Near me is added on every success and can't be removed.
     */
    private WeatherLocationAdapter adapter;
    private Dialog progressDialog;
    private Dialog optionsDialog;
    private static final String TAG_REMOVING_WEATHER_LOCATION = "removing_weather_location";
    private static final int REQUEST_SEARCH_LOCATION = 11001;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnWeatherLocationSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnWeatherLocationSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        adapter = new WeatherLocationAdapter(getActivity());
        loadItems();
    }

    private void loadItems() {
        // The URL is built for the user held by EntityCacheSession.
        String url = ApiHelper.getWeatherLocations(EntityCacheSession.getCurrentUser(getActivity()));
        BaseRequest<WeatherLocationPage> request = new BaseJsonRequest<WeatherLocationPage>(getActivity(), WeatherLocationPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Long presses are routed to onItemLongClick for the removal options.
        if (getListView() != null) {
            getListView().setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries only while the list is empty, for instance after a failed load or one cancelled
        // by onPause; a populated list is not refetched here.
        if (adapter.getCount() == 0) {
            loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }

        // Removal requests carry TAG_REMOVING_WEATHER_LOCATION; list loads are cancelled through
        // the BaseRequest.class tag.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REMOVING_WEATHER_LOCATION);
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weather_location_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()) {
            case R.id.action_new_weather_location:
                // Opens the search screen with WeatherSearchFragment; the added location returns
                // in onActivityResult under REQUEST_SEARCH_LOCATION.
                Intent intent = SearchActivity.getLaunchIntent(getActivity(), WeatherSearchFragment.class, null,
                        R.string.search_weather_location);
                startActivityForResult(intent, REQUEST_SEARCH_LOCATION);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH_LOCATION && resultCode == Activity.RESULT_OK) {
            WeatherLocation location = data.getParcelableExtra("search_result");
            // Inserted at position 1 so "Near me" stays first. While no load has succeeded yet the
            // list is empty, and the load retried in onResume fills it instead.
            if (adapter.getCount() > 0) {
                adapter.insert(location, 1);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        WeatherLocation item = adapter.getItem(position);
        ((OnWeatherLocationSelectedListener)getActivity()).onWeatherLocationSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Setting the adapter even when it is empty ends the list's loading state before the error
        // dialog appears.
        setListAdapter(adapter);
        DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
    }

    @Override
    public void onResponse(WeatherLocationPage response) {
        // fake "Near me" entry at the top of the list
        WeatherLocation nearMe = new WeatherLocation();
        // Id -1 is what WeatherFragment.loadWeather treats as a request to use the device
        // position.
        nearMe.setId(-1);
        MapLocation mapLocation = new MapLocation();
        mapLocation.setId(-1);
        nearMe.setMapLocation(mapLocation);

        // Clearing first keeps a repeated load from duplicating rows; for example, a response of 3
        // items yields 4 rows, with Near me at position 0.
        adapter.clear();
        adapter.add(nearMe);
        for (WeatherLocation item : response.getItems())
            adapter.add(item);
        setListAdapter(adapter);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // "Near me" at position 0 cannot be removed.
        if (position == 0) {
            // Returning true consumes the press without opening any dialog.
            return true;
        }
        // Final so the dialog callback below can use the row captured when the press happened.
        final WeatherLocation weatherLocation = adapter.getItem(position);
        String[] items = new String[] {
            getString(R.string.search_weather_location_remove),
        };
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);

        optionsDialog = new AlertDialog.Builder(getActivity())
                .setTitle(adapter.getTitle(position))
                .setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the only option offered, the remove entry.
                        if (which == 0) {
                            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.weather_location_removing));
                            progressDialog.show();

                            RemoveWeatherLocationRequest request = new RemoveWeatherLocationRequest(getActivity(), weatherLocation, weatherRemoveLocation, weatherRemoveListenerError);
                            // The tag lets onPause cancel this removal.
                            request.setTag(TAG_REMOVING_WEATHER_LOCATION);
                            VolleyHelper.getQueue(getActivity()).add(request);
                        }
                    }
                })
                .create();
        optionsDialog.show();
        return true;
    }

    /**
     * Field initializers, so both listeners exist before onItemLongClick builds any removal
     * request.
     */
    private Response.ErrorListener weatherRemoveListenerError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());

        }
    };

    private Response.Listener<WeatherLocation> weatherRemoveLocation =  new Response.Listener<WeatherLocation>() {
        @Override
        public void onResponse(WeatherLocation response) {
            progressDialog.dismiss();
            // Removes the object returned by the server rather than the one captured at the long
            // press.
            adapter.remove(response);
        }
    };
}
