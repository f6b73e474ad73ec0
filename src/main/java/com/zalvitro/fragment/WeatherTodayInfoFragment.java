/*
 * Shows today's conditions in a single screen. The first current-weather entry supplies the icon,
 * description, temperature, wind and pressure. The first forecast day supplies the minimum and
 * maximum, sun and moon times, and moon phase. Up to four tides are shown, taken from the same day
 * of month as the first tide in the list. The WeatherAndTides object reaches onCreateView through
 * the argument Bundle, restored in onCreate.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.ForecastWeather;
import com.zalvitro.entity.Tide;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.WeatherAndTides;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.StringHelper;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherTodayInfoFragment extends Fragment {

	public static final String ARG_WEATHER = "weather";
	private WeatherAndTides weatherAndTides;

	/**
	 * Data travels in the arguments so a recreated fragment still has it after Android rebuilds it
	 * with the no-argument constructor.
	 */
	public static WeatherTodayInfoFragment newInstance(WeatherAndTides weather) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_WEATHER, weather);
		WeatherTodayInfoFragment fragment = new WeatherTodayInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		weatherAndTides = args.getParcelable(ARG_WEATHER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather_today, container, false);

		NetworkImageView image = (NetworkImageView) view
				.findViewById(R.id.weather_img);
		TextView description = (TextView) view
				.findViewById(R.id.weather_description);
		TextView temperature = (TextView) view
				.findViewById(R.id.weather_temperature);
		TextView minTemperature = (TextView) view
				.findViewById(R.id.weather_temperature_min);
		TextView maxTemperature = (TextView) view
				.findViewById(R.id.weather_temperature_max);
		TextView sunrise = (TextView) view
				.findViewById(R.id.weather_sunrise);
		TextView sunset = (TextView) view
				.findViewById(R.id.weather_sunset);
		TextView moonPhase = (TextView) view
				.findViewById(R.id.weather_moon_phase);
		TextView moonRise = (TextView) view
				.findViewById(R.id.weather_moon_rise);
		TextView moonSet = (TextView) view.findViewById(R.id.weather_moon_set);
		TextView tide1Title = (TextView) view
				.findViewById(R.id.weather_tide_1_title);
		TextView tide2Title = (TextView) view
				.findViewById(R.id.weather_tide_2_title);
		TextView tide3Title = (TextView) view
				.findViewById(R.id.weather_tide_3_title);
		TextView tide4Title = (TextView) view
				.findViewById(R.id.weather_tide_4_title);
		TextView tide1Time = (TextView) view
				.findViewById(R.id.weather_tide_1_time);
		TextView tide2Time = (TextView) view
				.findViewById(R.id.weather_tide_2_time);
		TextView tide3Time = (TextView) view
				.findViewById(R.id.weather_tide_3_time);
		TextView tide4Time = (TextView) view
				.findViewById(R.id.weather_tide_4_time);
		TextView tide1Height = (TextView) view
				.findViewById(R.id.weather_tide_1_height);
		TextView tide2Height = (TextView) view
				.findViewById(R.id.weather_tide_2_height);
		TextView tide3Height = (TextView) view
				.findViewById(R.id.weather_tide_3_height);
		TextView tide4Height = (TextView) view
				.findViewById(R.id.weather_tide_4_height);
		TextView windDetails = (TextView) view
				.findViewById(R.id.weather_wind_details);
		TextView pressureDetails = (TextView) view
				.findViewById(R.id.weather_pressure_details);
		ImageView wind = (ImageView) view
				.findViewById(R.id.weather_wind_img);

		// Both lists must hold at least one entry; only index 0 of each is displayed.
		Weather currentWeather = weatherAndTides.getForecast()
				.getCurrentWeather().get(0);
		ForecastWeather currentForecastWeather = weatherAndTides.getForecast()
				.getForecastWeather().get(0);
		image.setImageUrl(currentWeather.getWeatherIconUrl().get(0),
				VolleyHelper.getImageLoader(getActivity()));
		description.setText(currentWeather.getWeatherDesc().get(0));
		temperature.setText(getString(R.string.weather_temperature_pattern,
				currentWeather.getNewTempC()));
		minTemperature.setText(getString(
				R.string.weather_temperature_pattern,
				currentForecastWeather.getMinTempC()));
		maxTemperature.setText(getString(
				R.string.weather_temperature_pattern,
				currentForecastWeather.getMaxTempC()));
		sunrise.setText(currentForecastWeather.getAstronomies().get(0).getSunrise());
		sunset.setText(currentForecastWeather.getAstronomies().get(0).getSunset());
		int moonPhaseResId = WeatherHelper
				.getMoonPhaseNameBasedImageRes(currentForecastWeather
						.getMoonPhase());
		// Uses intrinsic bounds, which setCompoundDrawables needs in order to draw. The phase icon
		// sits to the left of the capitalised phase name.
		Drawable moon = getResources().getDrawable(moonPhaseResId);
		moon.setBounds(0, 0, moon.getIntrinsicWidth(), moon.getIntrinsicHeight());
		moonPhase.setCompoundDrawables(moon, null, null, null);
		moonPhase.setText(StringHelper.capitalizeWords(
				currentForecastWeather.getMoonPhase()));
		moonRise.setText(currentForecastWeather.getAstronomies().get(0).getMoonrise());
		moonSet.setText(currentForecastWeather.getAstronomies().get(0).getMoonset());
		// The reference day is the day of month of the first tide in the list. All tides with that
		// day number are then selected.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(WeatherHelper.getTideDate(weatherAndTides.getTides().get(0)));
		TextView[] titleViews = {tide1Title, tide2Title, tide3Title, tide4Title};
		TextView[] timeViews = {tide1Time, tide2Time, tide3Time, tide4Time};
		TextView[] heightViews = {tide1Height, tide2Height, tide3Height, tide4Height};
		List<Tide> tideFiltered = WeatherHelper.getTides(weatherAndTides.getTides(),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Tides beyond the fourth are ignored. If fewer than four match, the remaining views keep
		// whatever the layout gives them.
		for (int i = 0; i < titleViews.length; i++) {
			if (tideFiltered.size() > i) {
				fillTideData(tideFiltered.get(i), titleViews[i], timeViews[i], heightViews[i]);
			}
		}
		String windDir = WeatherHelper.getWindDirection(currentWeather.getWindDirPoint());
		wind.setImageResource(WeatherHelper.getWindDirectionImg(windDir));
		windDetails.setText(getString(R.string.weather_wind_pattern, windDir,
				currentWeather.getWindSpeedKmph()));
		pressureDetails.setText(String.valueOf(currentWeather.getPressure()));
		AdHelper.initAd(view, R.id.adContainer);
		return view;
	}
	
	/**
	 * Title and height are set before parsing, so a timestamp that fails to parse leaves only the
	 * time view unfilled.
	 */
	private void fillTideData(Tide tide, TextView title, TextView time, TextView height) {
		title.setText(getTideColoredTitle(tide));
		height.setText(getString(R.string.weather_tide_height_pattern,
				tide.getHeight()));
		// Expects twelve digits: year, month, day, hour and minute. The time is shown in the
		// locale's short time format.
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
		java.text.DateFormat outFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
		try {
			Date date = inFormat.parse(tide.getAt());
			time.setText(outFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Colours the whole state text: the exact string "High" gets orange, and every other state
	 * gets blue.
	 */
	private SpannableString getTideColoredTitle(Tide tide) {
		SpannableString result = new SpannableString(tide.getState());
		int color;
		if (tide.getState().equals("High")) {
			color = getResources().getColor(R.color.orange_text);
		} else {
			color = getResources().getColor(R.color.blue_text);
		}
		int endPos = result.length();
		result.setSpan(new ForegroundColorSpan(color), 0, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
}
