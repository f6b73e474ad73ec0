/*
 * Displays a weather and tides forecast for either the device position or a saved weather
 * location, in a three-page pager. Every resume reads the saved location from shared preferences
 * and calls loadWeather, which shows the spinner and either asks the hosting LocationBasedActivity
 * for the last position, answered in onLocationChanged, or sends the request directly. Both paths
 * end in onResponse, which builds a PagerAdapter over the result, or in onErrorResponse. The
 * weatherLoading flag blocks overlapping loads and is cleared by responses and by onPause, which
 * also cancels outstanding requests.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.FragmentStatePagerAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.WeatherAndTides;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.fragment.listener.TitledActivity;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.PositionIndicator;
import com.google.android.gms.location.LocationListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherFragment extends Fragment implements Response.Listener<WeatherAndTides>, Response.ErrorListener,
        LocationListener, ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PositionIndicator indicator;
    private TextView emptyText;
    private View progressBar;
    /**
     * True from the start of loadWeather until a response, an error or onPause; while it is set,
     * further loadWeather calls are ignored.
     */
    private boolean weatherLoading;
    private static final int REQUEST_PICK_LOCATION = 8001;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getActivity() already returns the attaching activity here; both interfaces are cast to
        // later without further checks.
        if (!(getActivity() instanceof LocationBasedActivity)) {
            throw new IllegalStateException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
        }

        if (!(getActivity() instanceof TitledActivity)) {
            throw new IllegalStateException("Activity must implement " + TitledActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadWeather(SharedPreferenceHelper.getWeatherLocation(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels requests tagged with BaseRequest.class and clears the flag, so the guard in
        // loadWeather does not block the fresh load started by the next onResume.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        weatherLoading = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weather_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()) {
            case R.id.action_weather_location:
                // Opens the picker listing WeatherLocationListFragment; the chosen location
                // returns in onActivityResult under REQUEST_PICK_LOCATION.
                Intent intent = PickerActivity.getLaunchIntent(getActivity(), WeatherLocationListFragment.class, null,
                        getString(R.string.weather_pick_location));
                startActivityForResult(intent, REQUEST_PICK_LOCATION);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);

        pager = (ViewPager)view.findViewById(R.id.pager);
        indicator = (PositionIndicator)view.findViewById(R.id.position_indicator);
        emptyText = (TextView)view.findViewById(android.R.id.empty);
        progressBar = view.findViewById(android.R.id.progress);

        return view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the spinner and the empty text are both hidden. The pager stays hidden, as
        // it was when loading started.
        weatherLoading = false;

        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(WeatherAndTides response) {
        weatherLoading = false;

        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        // Matches the three pages reported by PagerAdapter.getCount.
        indicator.setMax(3);
        pager.setAdapter(new PagerAdapter(getFragmentManager(), response));
        // Page selections then move the position indicator through onPageSelected.
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location from the activity falls back to LocationHelper; if both give nothing,
        // the empty text says no location was found.
        if (location == null) {
            location = LocationHelper.getMyLocation(getActivity());
        }

        if (location == null) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.weather_location_not_found);
        } else {
            // Queries by coordinates with -1 as the third argument, the same form loadWeather uses
            // for a named spot.
            String url = ApiHelper.getWeatherLocationInfoUrl(location.getLatitude(), location.getLongitude(), -1);
            BaseJsonRequest<WeatherAndTides> request = new BaseJsonRequest<WeatherAndTides>(getActivity(), WeatherAndTides.class, url, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    /**
     * Starts one load for the given location unless one is already running: it switches the views
     * to the loading state, updates the activity title and chooses how to query. A null location
     * or id -1, as in the Near me row built by WeatherLocationListFragment, waits for a device
     * position instead of querying at once.
     */
    private void loadWeather(WeatherLocation location) {
        if (!weatherLoading) {
            weatherLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            indicator.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);

            if (location == null || location.getId() == -1) {
                // "Near me": use the device location
                ((TitledActivity)getActivity()).updateTitle(getString(R.string.weather_near_me), true);
                ((LocationBasedActivity)getActivity()).getLastLocation(this);
            } else {
                String url;
                Spot spot = location.getSpot();
                // A spot with a non-empty name is queried by its coordinates and titled by its
                // name; otherwise the title is the map location's place name and the query passes
                // -1.0 for both coordinates plus the location number.
                if (spot != null && !TextUtils.isEmpty(spot.getName())) {
                    ((TitledActivity)getActivity()).updateTitle(spot.getName(), true);
                    url = ApiHelper.getWeatherLocationInfoUrl(spot.getLatitude(), spot.getLongitude(), -1);
                } else {
                    ((TitledActivity)getActivity()).updateTitle(location.getMapLocation().getPlaceName(), true);
                    url = ApiHelper.getWeatherLocationInfoUrl(-1.0, -1.0, location.getNumber());
                }
                BaseJsonRequest<WeatherAndTides> request = new BaseJsonRequest<WeatherAndTides>(getActivity(), WeatherAndTides.class, url, this, this);
                VolleyHelper.getQueue(getActivity()).add(request);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Saving before loading means later resumes read the same location from preferences.
        // Activity results arrive before onResume, so the flag set by this loadWeather makes the
        // following onResume skip a second request.
        if (requestCode == REQUEST_PICK_LOCATION && resultCode == Activity.RESULT_OK) {
            WeatherLocation location = data.getParcelableExtra("picker_result");
            SharedPreferenceHelper.saveWeatherLocation(getActivity(), location);
            loadWeather(location);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the pages from one response: page 0 shows today, pages 1 and 2 each cover three
     * forecast days.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private WeatherAndTides weatherAndTides;

        public PagerAdapter(FragmentManager fm, WeatherAndTides weatherAndTides) {
            super(fm);
            this.weatherAndTides = weatherAndTides;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (position == 0) {
                fragment = WeatherTodayInfoFragment.newInstance(weatherAndTides);
            } else {
                // Page 1 gives startDay 1 and page 2 gives startDay 4, so the pages cover forecast
                // days 1 to 3 and 4 to 6.
                int startDay = (position - 1) * 3 + 1;
                fragment = WeatherThreeDaysInfoFragment.newInstance(weatherAndTides, startDay);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            if (position == 0) {
                title = getString(R.string.weather_today_title);
            } else {
                // Formats each day as an abbreviated weekday name in the default locale.
                DateFormat outFormat = new SimpleDateFormat("EEE", Locale.getDefault());

                int startDay = (position - 1) * 3 + 1;
                // Reads forecast entries at startDay and startDay + 2, so page 2 needs entries up
                // to index 6, seven in all.
                Date startDate = weatherAndTides.getForecast().getForecastWeather().get(startDay).getDate();
                Date endDate = weatherAndTides.getForecast().getForecastWeather().get(startDay + 2).getDate();
                title = getString(R.string.weather_tab_title_pattern, outFormat.format(startDate), outFormat.format(endDate));
            }
            return title;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the pager; the other two page callbacks are left empty.
        indicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
