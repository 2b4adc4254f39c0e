package com.cyterix.allinone.base.utils;

import android.os.Build;
import android.text.format.Time;

import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalenderUtils {

	public static String getCurrentDateTime() {
		Time t = new Time();
		t.setToNow();
		return t.toString();
	}

	/**
	 * returns the month name.
	 * 
	 * @param caldender
	 * @return
	 */
	public static String getMonthName(Calendar caldender) {
		// Calendar.getDisplayName exists only from API 9; older systems fall back to a "MMM"
		// pattern in the default locale.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.FROYO)) {
			return caldender.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM");
			return sdf.format(caldender.getTime());
		}

	}

	/**
	 * Has no version fallback, unlike getMonthName, so it relies on getDisplayName being present.
	 */
	public static String getMonthNameFull(Calendar caldender) {
		return caldender.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
	}

	/**
	 * returns the day from the given date
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getDay(int year, int month, int day) {
		Calendar calender = Calendar.getInstance();
		// Month is zero-based as in Calendar, so 0 means January; hour and minute keep the current
		// time of day.
		calender.set(year, month, day);
		return getDay(calender);
	}

	/**
	 * Returns the day of the Week
	 * 
	 * @param calender
	 * @return
	 */
	public static String getDay(Calendar calender) {
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.FROYO)) {
			return calender.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		} else {
			// "EEE" gives the short weekday name, matching the Calendar.SHORT branch.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE");
			return sdf.format(calender.getTime());
		}
	}

	public static String getDayFull(Calendar calender) {
		return calender.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
	}

	public static Calendar getCalender(DateTimeSelectedData dateTime) {
		return getCalender(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
				dateTime.getMinute());
	}

	/**
	 * Set the year , month , day with calendar instance
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Calendar getCalender(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Fields not set, such as the time of day and milliseconds, keep their values from now, so
		// two calls rarely give equal millis.
		cal.set(year, month, day);
		return cal;
	}

	public static Calendar getCalender(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute);
		return cal;
	}

	public static long getTimeMillis(DateTimeSelectedData dateTime) {
		// Seconds and milliseconds are not cleared, so the result carries the current second.
		Calendar cal = Calendar.getInstance();
		cal.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
				dateTime.getMinute());
		return cal.getTimeInMillis();
	}

	public static DateTimeSelectedData getDateTimeDataFromMillis(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		DateTimeSelectedData data = new DateTimeSelectedData();
		// Month stays zero-based here, matching the values getTimeMillis reads back.
		data.setDateData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		data.setTimeData(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		return data;
	}

	/***
	 * returns the date displayable format depending on the year.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getDisplayableDate(int year, int month, int day) {
		Calendar cal = getCalender(year, month, day);
		String dayDate = String.valueOf(day);
		String yearDay = "";
		// The year is shown only outside the current year: 2 March this year gives "Mar 2", in
		// 2020 "Mar 2,2020".
		if (Calendar.getInstance().get(Calendar.YEAR) == year)
			yearDay = "";
		else
			yearDay = "," + String.valueOf(year);
		String month_S = getMonthName(cal);
		return month_S + " " + dayDate + yearDay;
	}

	/**
	 * returns the displayable string for date and time
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String getDisplayableDateTime(DateTimeSelectedData dateTime) {
		return getDisplayableDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
				dateTime.getHour(), dateTime.getMinute());
	}

	public static String getDisplayableTime(DateTimeSelectedData dateTime) {
		return getDisplayableTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
				dateTime.getHour(), dateTime.getMinute());
	}

	/**
	 * Returns the time in hh:mm am/pm
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param min
	 * @return
	 */
	public static String getDisplayableTime(int year, int month, int day, int hour, int min) {
		Calendar cal = getCalender(year, month, day, hour, min);
		String ampm = "";
		// Without a global activity the AM/PM marker is left empty and the hour stays 0-23.
		if (BaseActivity.globalBase != null) {
			hour = hour % 12 == 0 ? 12 : hour % 12;
			int amPm = cal.get(Calendar.AM_PM);
			if (amPm == Calendar.AM) {
				ampm = BaseActivity.globalBase.getStringAM();
			} else {
				ampm = BaseActivity.globalBase.getStringPM();
			}
		}
		// With the marker the hour is a 12-hour value, so 14:05 gives "02:05PM".
		return String.format("%02d:%02d%s", hour, min, ampm);
	}

	public static String getDisplayableTime(int hours, int mins) {
		return String.format("%02d:%02d", hours, mins);
	}

	/**
	 * returns the displayable string for date and time
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param min
	 * @return
	 */
	public static String getDisplayableDateTime(int year, int month, int day, int hour, int min) {
		return getDisplayableDate(year, month, day) + ", " + getDisplayableTime(year, month, day, hour, min);
	}

	public static boolean isSameDate(DateTimeSelectedData newDate, DateTimeSelectedData oldDate) {
		// Compares down to the minute only; seconds are not part of the data.
		if (newDate.getYear() == oldDate.getYear()) {
			if (newDate.getMonth() == oldDate.getMonth())
				if (newDate.getDay() == oldDate.getDay())
					if (newDate.getHour() == oldDate.getHour())
						if (newDate.getMinute() == oldDate.getMinute())
							return true;
		}
		return false;
	}

	/**
	 * Check whether the given date comes into current week or not.
	 * 
	 * @param cal
	 * 
	 * @return
	 */
	public static boolean isDateInCurrentWeek(Calendar cal) {
		Calendar currentCalendar = Calendar.getInstance();
		int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
		int year = currentCalendar.get(Calendar.YEAR);
		// Week numbers follow the default locale's first day of the week.
		int targetWeek = cal.get(Calendar.WEEK_OF_YEAR);
		int targetYear = cal.get(Calendar.YEAR);
		// Around New Year a week spanning two years can fail this test even when it is the current
		// week.
		if (week == targetWeek && year == targetYear) {
			return true;
		} else {
			return false;
		}
	}
}
