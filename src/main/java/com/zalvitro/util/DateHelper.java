package com.zalvitro.util;

import com.zalvitro.R;
import com.zalvitro.ZalvitroApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date formats and comparisons shared by the screens.
 */
public class DateHelper {

	/**
	 * One shared instance: callers set its time zone before formatting.
	 */
	public static DateFormat DEFAULT_DATETIME_FORMAT = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());

	private DateHelper() {}

	/**
	 * "Jun 1 - Jun 30, 2015".
	 */
	public static String makeDateString(Date start, Date end) {
		return new SimpleDateFormat("MMM d", Locale.getDefault()).format(start) + " - "
				+ new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(end);
	}

	public static String makeDateStringLadder(Date date) {
		return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
	}

	/**
	 * Whole days left until date, "0 days left" once it has passed.
	 */
	public static String daysTill(Date date) {
		long days = Math.max(0, TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis()));
		return days + (days == 1 ? " day left" : " days left");
	}

	/**
	 * True when date is before current. Without withTime only the calendar days are compared, so
	 * an end date stays open through its whole day.
	 */
	public static boolean isDateSmallerThanCurrent(Date date, Date current, boolean withTime) {
		if (withTime) {
			return date.before(current);
		}
		return startOfDay(date).before(startOfDay(current));
	}

	/**
	 * True from start on, up to the end of end's day.
	 */
	public static boolean isCurrentDateInInterval(Date start, Date end, Date current) {
		return !isDateSmallerThanCurrent(current, start, true) && !isDateSmallerThanCurrent(end, current, false);
	}

	/**
	 * Parses a date written with R.string.tournament_date_format; the current date if it fails.
	 */
	public static Date convertFromStringToDate(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat(ZalvitroApplication.getContext().getString(R.string.tournament_date_format), Locale.CANADA);
		Date date = new Date();
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
