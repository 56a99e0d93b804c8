/*
 * Date helpers for the booking wheel: a run of consecutive days, and the weekday name of a date.
 */
package com.wellebex.lib.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The dates offered on the date wheel. */
public class WheelViewDialog {

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/** The 15 days from date on, the days that can be booked. */
	public static List<Date> dateToWeek(Date date) {
		List<Date> dates = new ArrayList<Date>();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Each day keeps the time of day of the given date. For example, a Monday at 09:30 gives
		// that Monday through the Monday two weeks later, all at 09:30.
		for (int i = 0; i < 15; i++) {
			dates.add(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	public static String getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers Sunday as 1, so subtracting 1 indexes WEEK_DAYS starting at Sunday, in
		// the default time zone.
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
