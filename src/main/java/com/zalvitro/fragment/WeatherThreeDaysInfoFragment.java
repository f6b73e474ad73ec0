/*
 * Shows three consecutive forecast days, starting at the index given to newInstance, as parallel
 * rows of weather, sun, moon, tide and wind views. The WeatherAndTides object and the start index
 * travel in the argument Bundle, so onCreate must restore them before onCreateView reads them.
 * Each set*Info method finds three views by fixed ids and writes day i of the array into slot i,
 * and the get*Info helpers build the styled text. Tides are not read from the forecast array: they
 * are located by position in the tide list, offset by startDay + 1.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.ForecastWeather;
import com.zalvitro.entity.Tide;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.WeatherAndTides;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherThreeDaysInfoFragment extends Fragment {

	public static final String ARG_WEATHER = "weather";
	public static final String ARG_START_DAY = "start_day";
	/**
	 * Both fields are filled only in onCreate from the arguments, and onCreateView relies on them
	 * being set by then.
	 */
	private WeatherAndTides weatherAndTides;
	private int startDay;

	/**
	 * Values go into the argument Bundle rather than a constructor, because Android recreates
	 * fragments with the no-argument constructor and keeps their arguments.
	 */
	public static WeatherThreeDaysInfoFragment newInstance(
			WeatherAndTides weather, int startDay) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_WEATHER, weather);
		args.putInt(ARG_START_DAY, startDay);
		WeatherThreeDaysInfoFragment fragment = new WeatherThreeDaysInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		weatherAndTides = args.getParcelable(ARG_WEATHER);
		startDay = args.getInt(ARG_START_DAY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather_three_days,
				container, false);
		// Takes entries startDay, startDay + 1 and startDay + 2, so the forecast list needs at
		// least startDay + 3 entries. With startDay 1, this reads indices 1, 2 and 3.
		ForecastWeather[] forecastWeathers = {
				weatherAndTides.getForecast().getForecastWeather()
						.get(startDay),
				weatherAndTides.getForecast().getForecastWeather()
						.get(startDay + 1),
				weatherAndTides.getForecast().getForecastWeather()
						.get(startDay + 2) };
		setWeatherInfo(view, forecastWeathers);
		setSunInfo(view, forecastWeathers);
		setMoonInfo(view, forecastWeathers);
		// The tide list is indexed separately from the forecast. With startDay 1, the three tide
		// slots use tide positions 2, 3 and 4.
		setTideInfo(view, weatherAndTides.getTides(), startDay + 1);
		setWindInfo(view, forecastWeathers);
		AdHelper.initAd(view, R.id.adContainer);
		return view;
	}

	private void setWeatherInfo(View view, ForecastWeather[] weathers) {
		TextView[] dayTitles = {
				(TextView) view.findViewById(R.id.weather_day_1_title),
				(TextView) view.findViewById(R.id.weather_day_2_title),
				(TextView) view.findViewById(R.id.weather_day_3_title) };
		NetworkImageView[] weatherImages = {
				(NetworkImageView) view.findViewById(R.id.weather_day_1_img),
				(NetworkImageView) view.findViewById(R.id.weather_day_2_img),
				(NetworkImageView) view.findViewById(R.id.weather_day_3_img) };
		TextView[] weatherMaxTemperatures = {
				(TextView) view.findViewById(R.id.weather_day_1_temperature_max),
				(TextView) view.findViewById(R.id.weather_day_2_temperature_max),
				(TextView) view.findViewById(R.id.weather_day_3_temperature_max) };
		TextView[] weatherMinTemperatures = {
				(TextView) view.findViewById(R.id.weather_day_1_temperature_min),
				(TextView) view.findViewById(R.id.weather_day_2_temperature_min),
				(TextView) view.findViewById(R.id.weather_day_3_temperature_min) };
		// All four view arrays and the weathers array are index-aligned, so slot i of every row
		// shows the same day.
		for (int i = 0; i < 3; i++) {
			TextView dayTitle = dayTitles[i];
			NetworkImageView dayImage = weatherImages[i];
			TextView dayMaxTemperature = weatherMaxTemperatures[i];
			TextView dayMinTemperature = weatherMinTemperatures[i];
			fillWeatherInfo(weathers[i], dayTitle, dayImage, dayMaxTemperature,
					dayMinTemperature);
		}
	}

	private void fillWeatherInfo(ForecastWeather weather, TextView day,
			NetworkImageView image, TextView max, TextView min) {
		// Gives the abbreviated weekday plus an unpadded day/month, so the fifth of March shows as
		// the weekday followed by "5/3".
		DateFormat outFormat = new SimpleDateFormat("EEE d/M", Locale.getDefault());
		// The icon comes from hourly entry 4, so each day needs at least five hourly entries. The
		// wind row reads the same entry.
		image.setImageUrl(weather.getHourly().get(4).getWeatherIconUrl().get(0),
				VolleyHelper.getImageLoader(getActivity()));
		day.setText(outFormat.format(weather.getDate()));
		max.setText(getString(R.string.weather_temperature_pattern,
				weather.getMaxTempC()));
		min.setText(getString(R.string.weather_temperature_pattern,
				weather.getMinTempC()));
	}

	private void setSunInfo(View view, ForecastWeather[] weathers) {
		TextView[] suns = {
				(TextView) view.findViewById(R.id.weather_sun_1),
				(TextView) view.findViewById(R.id.weather_sun_2),
				(TextView) view.findViewById(R.id.weather_sun_3) };
		for (int i = 0; i < 3; i++) {
			suns[i].setText(getSunInfo(weathers[i]));
		}
	}

	/**
	 * Greys the middle of the formatted sun text at half size. For text "A\nB\nC", indexOf gives 1
	 * and lastIndexOf + 1 gives 4, so the span covers "\nB\n". The pattern must contain a newline
	 * for the start position to be valid.
	 */
	private SpannableString getSunInfo(ForecastWeather weather) {

		String sunRise = weather.getAstronomies().get(0).getSunrise();
		String sunSet = weather.getAstronomies().get(0).getSunset();

		SpannableString result = new SpannableString(getString(
				R.string.weather_sun_pattern, sunRise, sunSet));

		int color = getResources().getColor(R.color.DarkGray);
		int startPos = result.toString().indexOf("\n");
		int endPos = result.toString().lastIndexOf("\n") + 1;

		result.setSpan(new ForegroundColorSpan(color), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new RelativeSizeSpan(0.5f), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	private void setMoonInfo(View view, ForecastWeather[] weathers) {
		TextView[] moons = {
				(TextView) view.findViewById(R.id.weather_moon_1),
				(TextView) view.findViewById(R.id.weather_moon_2),
				(TextView) view.findViewById(R.id.weather_moon_3) };
		// Moon icons get a fixed square size from a dimension, unlike the wind icons, which use
		// their intrinsic size.
		int drawableSize = getResources().getDimensionPixelSize(
				R.dimen.weather_moon_size);
		for (int i = 0; i < 3; i++) {
			moons[i].setText(getMoonInfo(weathers[i]));
			Drawable moonDrawable = getResources().getDrawable(
					WeatherHelper.getMoonPhaseNameBasedImageRes(weathers[i]
							.getMoonPhase()));
			// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
			// icon would have zero size and not appear.
			moonDrawable.setBounds(0, 0, drawableSize, drawableSize);
			moons[i].setCompoundDrawables(null, moonDrawable, null, null);
			moons[i].setCompoundDrawablePadding(getResources()
					.getDimensionPixelSize(R.dimen.padding_small));
		}
	}

	/**
	 * Applies the same span layout as getSunInfo, but to the moonrise and moonset text.
	 */
	private SpannableString getMoonInfo(ForecastWeather weather) {
		String moonRise = weather.getAstronomies().get(0).getMoonrise();
		String moonSet = weather.getAstronomies().get(0).getMoonset();
		SpannableString result = new SpannableString(getString(
				R.string.weather_moon_pattern, moonRise, moonSet));

		int color = getResources().getColor(R.color.DarkGray);
		int startPos = result.toString().indexOf("\n");
		int endPos = result.toString().lastIndexOf("\n") + 1;

		result.setSpan(new ForegroundColorSpan(color), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new RelativeSizeSpan(0.5f), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	/**
	 * For each slot, takes the date of the tide at position i + skip, then keeps every tide whose
	 * day of month matches that date. The filter compares only the day number, not the month or
	 * year.
	 */
	private void setTideInfo(View view, List<Tide> tideData, int skip) {
		TextView[] tides = {
				(TextView) view.findViewById(R.id.weather_tide_1),
				(TextView) view.findViewById(R.id.weather_tide_2),
				(TextView) view.findViewById(R.id.weather_tide_3) };
		for (int i = 0; i < 3; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(WeatherHelper.getTideDateByPosition(tideData, i
					+ skip));
			List<Tide> tideFiltered = WeatherHelper.getTides(tideData,
					calendar.get(Calendar.DAY_OF_MONTH));
			tides[i].setText(getTideInfo(tideFiltered));
		}
	}

	/**
	 * Builds one block per tide: the time line, coloured by state, then a grey height line. Blocks
	 * are separated by a half-size "\n|\n\n". A timestamp that fails to parse is printed and
	 * skipped, so that tide is left out.
	 */
	private Spannable getTideInfo(List<Tide> tides) {
		SpannableStringBuilder result = new SpannableStringBuilder();
		// Tide times arrive as twelve digits: year, month, day, hour and minute. They are shown in
		// the locale's short time format.
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale
				.getDefault());
		DateFormat outFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

		for (Tide tide : tides) {
			try {
				Date date = inFormat.parse(tide.getAt());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				int color;
				// Only the exact, case-sensitive state "High" gets orange; any other state gets
				// blue.
				if (tide.getState().equals("High")) {
					color = getResources().getColor(R.color.orange_text);
				} else {
					color = getResources().getColor(R.color.blue_text);
				}

				// The separator is added only when text already exists. A first tide that failed
				// to parse therefore does not cause a leading separator.
				if (result.length() != 0) {
					int startPos = result.length();
					result.append("\n|\n\n");
					int endPos = result.length();
					result.setSpan(new RelativeSizeSpan(0.5f), startPos, endPos,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				int startPos = result.length();
				result.append(outFormat.format(date));
				result.append("\n");
				int endPos = result.length();
				result.setSpan(new ForegroundColorSpan(color), startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startPos = result.length();
				result.append(getString(R.string.weather_tide_height_pattern,
						tide.getHeight()));
				result.append("\n");
				endPos = result.length();
				// The colour is reused here for the height line, which is always dark grey
				// regardless of the tide state.
				color = getResources().getColor(R.color.DarkGray);
				result.setSpan(new ForegroundColorSpan(color), startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void setWindInfo(View view, ForecastWeather[] weathers) {
		TextView[] winds = {
				(TextView) view.findViewById(R.id.weather_wind_1),
				(TextView) view.findViewById(R.id.weather_wind_2),
				(TextView) view.findViewById(R.id.weather_wind_3) };
		for (int i = 0; i < 3; i++) {
			winds[i].setText(getWindInfo(weathers[i]));
			// The arrow image is chosen from the direction derived from hourly entry 4, the same
			// entry getWindInfo uses.
			String windDir = WeatherHelper.getWindDirection(weathers[i]
					.getHourly().get(4).getWindDirPoint());
			Drawable windDrawable = getResources().getDrawable(
					WeatherHelper.getWindDirectionImg(windDir));
			windDrawable.setBounds(0, 0, windDrawable.getIntrinsicWidth(),
					windDrawable.getIntrinsicHeight());
			winds[i].setCompoundDrawables(null, windDrawable, null, null);
			winds[i].setCompoundDrawablePadding(getResources()
					.getDimensionPixelSize(R.dimen.padding_small));
		}
	}

	/**
	 * Styles the wind text in three bands. For "A\nB\nC", startPos is 2 and endPos is 3. So "A\n"
	 * shrinks to 0.89, "B\nC" is bold, and "B" alone is blue at 2.22 times size.
	 */
	private SpannableString getWindInfo(ForecastWeather weather) {
		Weather currentWeather = weather.getHourly().get(4);
		String windDir = WeatherHelper.getWindDirection(currentWeather
				.getWindDirPoint());
		int windSpeed = currentWeather.getWindSpeedKmph();
		int pressure = currentWeather.getPressure();
		SpannableString result = new SpannableString(getString(
				R.string.weather_wind_and_pressure_pattern, windDir, windSpeed,
				pressure));

		int color = getResources().getColor(R.color.blue_text);
		int startPos = result.toString().indexOf("\n") + 1;
		int endPos = result.toString().lastIndexOf("\n");

		result.setSpan(new RelativeSizeSpan(0.89f), 0, startPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startPos,
				result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new ForegroundColorSpan(color), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new RelativeSizeSpan(2.22f), startPos, endPos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
}
