/*
 * Turns a year-month-day string into a Calendar weekday number.
 */
package com.bellerio.haoting.util;

import java.util.Calendar;

public class FormatDate {

	/**
	 * Day of the week of a "y-M-d" date, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
	 */
	public static int getWeekDay(String date) {
		String[] ymd = date.split("-");
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the minus one. A part that is not a number throws
		// NumberFormatException.
		c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
				Integer.parseInt(ymd[2]));
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
