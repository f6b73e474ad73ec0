/*
 * Maps weather feed values to drawable ids or icon-name strings, binds a Weather record into a
 * card's views, and groups tide readings by day. Wind directions on a 16-point compass are folded
 * to 8 points before icon lookup. Moon phases are matched either by icon-name key or by phase
 * name. Unmatched values give 0 or "" rather than an error. bindWeather reads only the first icon
 * URL and description, chooses the moon lookup from isHistory, and builds blue-highlighted tide
 * and pressure lines. The tide helpers parse "yyyyMMddHHmm" stamps: getTideDirection reads them as
 * UTC, and the day-grouping helpers read them in the device's default time zone.
 */
package com.zalvitro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Tide;
import com.zalvitro.entity.Weather;
import com.zalvitro.volley.VolleyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherHelper {

    private WeatherHelper() {
        // disabled constructor.
    }

    /**
     * Folds a 16-point compass value to one of 8 points so that getWindDirectionImg can match it,
     * for example "SSW" becomes "SW" and "ENE" becomes "NE". Values not listed here are returned
     * unchanged, including 8-point values such as "S", unknown text and null.
     */
    public static String getWindDirection(final String dir) {
        String out = dir;
        if ("NNE".equals(dir)) {
            out = "N";
        } else if ("ENE".equals(dir)) {
            out = "NE";
        } else if ("ESE".equals(dir)) {
            out = "E";
        } else if ("SSE".equals(dir)) {
            out = "SE";
        } else if ("SSW".equals(dir)) {
            out = "SW";
        } else if ("WSW".equals(dir)) {
            out = "W";
        } else if ("WNW".equals(dir)) {
            out = "NW";
        } else if ("NNW".equals(dir)) {
            out = "N";
        }
        return out;
    }

    /**
     * Matches only the 8 points, case-sensitively, and returns 0 for anything else, including
     * null. A raw value such as "ENE" gets an icon only after passing through getWindDirection.
     */
    public static int getWindDirectionImg(final String windDir) {
        int windDirImg = 0;
        if ("N".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_north;
        } else if ("NE".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_northeast;
        } else if ("E".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_east;
        } else if ("SE".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_southeast;
        } else if ("S".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_south;
        } else if ("SW".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_southwest;
        } else if ("W".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_west;
        } else if ("NW".equals(windDir)) {
            windDirImg = R.drawable.ic_wind_northwest;
        }
        return windDirImg;
    }

    /**
     * Keys are the icon names produced by getMoonPhaseImageName. bindWeather reads a result of 0
     * as "show the moon text without an icon".
     */
    public static int getMoonPhaseImageRes(String moonImgName) {
        int moonPhaseImgRes = 0;
        if ("moon_waxing_gibbous_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waxing_gibbous;
        } else if ("moon_waxing_crescent_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waxing_crescent;
        } else if ("moon_waning_gibbous_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waning_gibbous;
        } else if ("moon_waning_crescent_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waning_crescent;
        } else if ("moon_new_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_new;
        } else if ("moon_last_quarter_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_last_quarter;
        } else if ("moon_full_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_full;
        } else if ("moon_first_quarter_icon".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_first_quarter;
        }
        return moonPhaseImgRes;
    }

    /**
     * Same table keyed by phase name, used by bindWeather for history records. The input is not
     * trimmed or lower-cased here, so "Full" or "full " gives 0.
     */
    public static int getMoonPhaseNameBasedImageRes(String moonImgName) {
        int moonPhaseImgRes = 0;
        if ("waxing gibbous".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waxing_gibbous;
        } else if ("waxing crescent".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waxing_crescent;
        } else if ("waning gibbous".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waning_gibbous;
        } else if ("waning crescent".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_waning_crescent;
        } else if ("new".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_new;
        } else if ("last quarter".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_last_quarter;
        } else if ("full".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_full;
        } else if ("first quarter".equals(moonImgName)) {
            moonPhaseImgRes = R.drawable.ic_moon_first_quarter;
        }
        return moonPhaseImgRes;
    }

    /**
     * Turns free-text phase names into the keys getMoonPhaseImageRes expects, and returns "" for
     * unknown phases.
     */
    public static String getMoonPhaseImageName(String moonPhase) {
        String moonPhImgName = "";
        // Normalising first lets " Waxing Gibbous " match, while a null phase throws
        // NullPointerException here.
        moonPhase = moonPhase.toLowerCase().trim();
        if ("waxing gibbous".equals(moonPhase)) {
            moonPhImgName = "moon_waxing_gibbous_icon";
        } else if ("waxing crescent".equals(moonPhase)) {
            moonPhImgName = "moon_waxing_crescent_icon";
        } else if ("waning gibbous".equals(moonPhase)) {
            moonPhImgName = "moon_waning_gibbous_icon";
        } else if ("waning crescent".equals(moonPhase)) {
            moonPhImgName = "moon_waning_crescent_icon";
        } else if ("new".equals(moonPhase)) {
            moonPhImgName = "moon_new_icon";
        } else if ("last quarter".equals(moonPhase)) {
            moonPhImgName = "moon_last_quarter_icon";
        } else if ("full".equals(moonPhase)) {
            moonPhImgName = "moon_full_icon";
        } else if ("first quarter".equals(moonPhase)) {
            moonPhImgName = "moon_first_quarter_icon";
        }
        return moonPhImgName;
    }

    /**
     * Builds "<pattern> <tideState>", choosing the "is" pattern when isCurrent is true and the
     * "was" pattern otherwise, and colours only the appended part blue.
     */
    private static SpannableString getWeatherTideString(Context context, String tideState, boolean isCurrent) {
        final int blueColor = context.getResources().getColor(R.color.blue_text);

        final StringBuilder sbTided = new StringBuilder(context.getString(isCurrent ? R.string.catch_weather_tide_is_pattern : R.string.catch_weather_tide_was_pattern));
        // Taken before the space is appended, so the coloured range starts at the separator and
        // runs to the end of the state. SPAN_EXCLUSIVE_EXCLUSIVE stops the range from growing over
        // text inserted at its edges.
        final int tidedStartPoint = sbTided.length();
        sbTided.append(" ");
        sbTided.append(tideState);
        final int tidedEndPoint = sbTided.length();

        final SpannableString tidedStr = new SpannableString(sbTided.toString());
        tidedStr.setSpan(new ForegroundColorSpan(blueColor), tidedStartPoint, tidedEndPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tidedStr;
    }

    /**
     * Builds "<label> <value> <unit>" with only " <value>" coloured. For a value of 1013 the span
     * covers the five characters " 1013", because its end is recorded before the unit is appended.
     */
    private static SpannableString getWeatherPressureString(Context context, int pressureVal) {
        final int blueColor = context.getResources().getColor(R.color.blue_text);

        final StringBuilder sbPressure = new StringBuilder(context.getString(R.string.catch_weather_pressure));
        final int pressureStartPoint = sbPressure.length();
        sbPressure.append(" ");
        sbPressure.append(pressureVal);
        final int pressureEndPoint = sbPressure.length();
        sbPressure.append(" ");
        sbPressure.append(context.getString(R.string.catch_weather_pressure_unit));

        final SpannableString weatherPressureStr = new SpannableString(sbPressure.toString());
        weatherPressureStr.setSpan(new ForegroundColorSpan(blueColor), pressureStartPoint, pressureEndPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return weatherPressureStr;
    }

    /**
     * Fills the six weather views under root from catchWeather, so root must contain all six ids.
     * isHistory chooses how getMoonImgName is matched, by phase name or by icon key, and isCurrent
     * chooses the "is" or "was" tide wording.
     */
    public static void bindWeather(View root, Weather catchWeather, boolean isHistory, boolean isCurrent) {
        final Context context = root.getContext();
        final NetworkImageView weatherImg = (NetworkImageView) root.findViewById(R.id.catch_weather_img);
        final TextView weatherTemperature = (TextView) root.findViewById(R.id.catch_weather_temperature);
        final TextView weatherDesc = (TextView) root.findViewById(R.id.catch_weather_desc);
        final TextView weatherMoon = (TextView) root.findViewById(R.id.catch_weather_moon);
        final TextView weatherTide = (TextView) root.findViewById(R.id.catch_weather_tide);
        final TextView weatherPressure = (TextView) root.findViewById(R.id.catch_weather_pressure);

        // Only the first icon URL and description are used, and an empty list throws
        // IndexOutOfBoundsException.
        final String weatherImageValue = catchWeather.getWeatherIconUrl().get(0);
        final int weatherTemperatureValue = catchWeather.getTempC();
        final String weatherInfo = catchWeather.getWeatherDesc().get(0);
        final String windDir = catchWeather.getWindDirPoint();
        final int windSpeed = catchWeather.getWindSpeedKmph();
        final String weatherMoonValue = StringHelper.capitalizeWords(catchWeather.getMoonPhase());
        // The wind direction is shown as received, without folding through getWindDirection.
        final String weatherDescValue = context.getString(R.string.catch_weather_desc_pattern, weatherInfo, windDir, windSpeed);

        weatherImg.setImageUrl(weatherImageValue, VolleyHelper.getImageLoader(context));
        weatherTemperature.setText(context.getString(R.string.catch_weather_temperature_pattern, weatherTemperatureValue));
        weatherDesc.setText(weatherDescValue);

        // A result of 0 means no moon icon matched. In that case setCompoundDrawables is not
        // called, so a drawable already on a reused view stays there.
        int imgResource = 0;

        if (isHistory) {
            imgResource = getMoonPhaseNameBasedImageRes(catchWeather.getMoonImgName());
        } else {
            imgResource = getMoonPhaseImageRes(catchWeather.getMoonImgName());
        }
        if (imgResource != 0) {
            Drawable d = context.getResources().getDrawable(imgResource);
            // setCompoundDrawables draws a drawable within its set bounds, so without this step it
            // would have zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            weatherMoon.setCompoundDrawables(d, null, null, null);
        }
        weatherMoon.setText(weatherMoonValue);
        weatherTide.setText(getWeatherTideString(context, catchWeather.getTideState(), isCurrent));
        weatherPressure.setText(getWeatherPressureString(context, catchWeather.getPressure()));
    }

    /**
     * Returns the "coming in" or "going out" text from the first tide, in list order, whose UTC
     * time is after date. The list must be sorted by time for that to be the next tide. For
     * example, at 10:00 with tides at 06:00 Low and 12:30 High, the 12:30 High is chosen, so the
     * water is coming in. If the list is empty or every tide is past, the result is "".
     */
    public static String getTideDirection (Context context, Date date, List<Tide> tides) {
        String tideStr = "";

        // Reading the stamps as UTC makes the comparison against date's epoch milliseconds
        // independent of the device zone.
        SimpleDateFormat tideFormat = new SimpleDateFormat("yyyyMMddHHmm");
        tideFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Tide t : tides) {
            // a tide with an unparsable time is skipped
            try {
                Date tideDate = tideFormat.parse(t.getUtcAt());
                if (date.getTime() < tideDate.getTime()) {
                    // Water rises toward the next high tide. The comparison is case-sensitive, and
                    // a null state throws.
                    if (t.getState().equals("High")) {
                        tideStr = context.getString(R.string.weather_tide_coming_in);
                    } else {
                        tideStr = context.getString(R.string.weather_tide_going_out);
                    }
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return tideStr;
    }

    /**
     * Parses getAt in the device zone with the device locale. If parsing fails it returns the
     * current time, so a malformed tide is grouped under today rather than dropped.
     */
    public static Date getTideDate (Tide tide) {
        SimpleDateFormat tideDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        Date weatherDate = new Date();
        try {
            weatherDate = tideDateFormat.parse(tide.getAt());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weatherDate;
    }

    /**
     * Returns the first tide time of the position-th distinct day, counted from 1 in list order.
     * For tides on the 3rd, 3rd, 4th and 5th with position 2, forecastDay reaches 2 at the tide on
     * the 4th, and that tide's time is returned. Position 0 or 1 gives the first tide. A position
     * past the last day gives the last day's first tide, and an empty list gives the current time.
     */
    public static Date getTideDateByPosition (List<Tide> tides, int position) {
        Calendar startDate = Calendar.getInstance();

        Calendar date = Calendar.getInstance();
        int forecastDay = 0;
        // Zero never equals a DAY_OF_MONTH, which runs from 1 to 31, so the first tide always
        // opens day 1.
        int currentDay = 0;
        for (Tide tide : tides) {
            date.setTime(getTideDate(tide));
            // A new day is counted whenever the day of month differs from the previous tide's, so
            // the list must be grouped by date.
            if (currentDay != date.get(Calendar.DAY_OF_MONTH)) {
                currentDay = date.get(Calendar.DAY_OF_MONTH);
                forecastDay ++;
                startDate.setTime(date.getTime());
            }
            if (forecastDay >= position) {
                break;
            }
        }
        return  startDate.getTime();
    }

    /**
     * Keeps, in list order, the tides whose local day of month equals day. Month and year are not
     * compared.
     */
    public static List<Tide> getTides (List<Tide> tides, int day) {
        final List<Tide> result = new ArrayList<Tide>();
        for (Tide t : tides) {
            Date date = getTideDate(t);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (day == cal.get(Calendar.DAY_OF_MONTH)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Icon-name counterpart of getWindDirectionImg, returning "" for no match. Here equals is
     * called on windDir, so null throws instead of giving the empty result.
     */
    public static String getWindDirectionImgName(String windDir) {
        String windDirImg = "";
        if (windDir.equals("N")) {
            windDirImg = "wind_north_icon";
        } else if (windDir.equals("NE")) {
            windDirImg = "wind_northeast_icon";
        } else if (windDir.equals("E")) {
            windDirImg = "wind_east_icon";
        } else if (windDir.equals("SE")) {
            windDirImg = "wind_southeast_icon";
        } else if (windDir.equals("S")) {
            windDirImg = "wind_south_icon";
        } else if (windDir.equals("SW")) {
            windDirImg = "wind_southwest_icon";
        } else if (windDir.equals("W")) {
            windDirImg = "wind_west_icon";
        } else if (windDir.equals("NW")) {
            windDirImg = "wind_northwest_icon";
        }
        return windDirImg;
    }
}
