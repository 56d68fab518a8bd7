package com.base.utils;

import java.util.Calendar;

public class DateUtils {

	/**
	 * Returns a Calendar at now plus interval milliseconds.
	 */
	public static Calendar getCalendarAfterInterval(long interval) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendar.getTimeInMillis() + interval);
		return calendar;
	}

}
