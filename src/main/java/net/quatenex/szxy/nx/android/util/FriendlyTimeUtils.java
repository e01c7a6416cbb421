/*
 * Turns stored day or time strings into short Chinese labels relative to today. Both methods pass
 * their text to parse, which picks the DateUtils pattern by length, and return the text unchanged
 * when it cannot be read.
 */
package net.quatenex.szxy.nx.android.util;

import java.util.Date;

/**
 * 友好的时间显示
 */
public abstract class FriendlyTimeUtils {

	/**
	 * A message time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm") as HH:mm today, "昨天 HH:mm"
	 * yesterday, MM-dd this year, else yyyy-MM-dd. Text that is not such a time is returned as is.
	 */
	public static String friendlyTimeForMsg(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		Date now = new Date();
		String day = DateUtils.date2StringByDay(date);
		if (day.equals(DateUtils.date2StringByDay(now))) {
			return DateUtils.date2String(date, "HH:mm");
		}
		if (day.equals(DateUtils.date2StringByDay(DateUtils.addDay(now, -1)))) {
			return "昨天 " + DateUtils.date2String(date, "HH:mm");
		}
		if (DateUtils.getYear(date) == DateUtils.getYear(now)) {
			return DateUtils.date2String(date, "MM-dd");
		}
		// Other years show only the day, dropping the clock time.
		return day;
	}

	/**
	 * A day ("yyyy-MM-dd") as "今天", "昨天", "MM月dd日" this year, else "yyyy年MM月dd日". Text that is
	 * not a day is returned as is.
	 */
	public static String friendlyTimeByDay(String dayStr) {
		Date date = parse(dayStr);
		if (date == null) {
			return dayStr;
		}
		Date now = new Date();
		String day = DateUtils.date2StringByDay(date);
		if (day.equals(DateUtils.date2StringByDay(now))) {
			return "今天";
		}
		if (day.equals(DateUtils.date2StringByDay(DateUtils.addDay(now, -1)))) {
			return "昨天";
		}
		if (DateUtils.getYear(date) == DateUtils.getYear(now)) {
			return DateUtils.date2String(date, "MM月dd日");
		}
		return DateUtils.date2String(date, "yyyy年MM月dd日");
	}

	private static Date parse(String time) {
		// Fewer than 10 characters cannot hold yyyy-MM-dd, so null is returned without trying to
		// parse.
		if (time == null || time.length() < 10) {
			return null;
		}
		// Length picks the pattern: 19 or more uses yyyy-MM-dd HH:mm:ss, 16 to 18 uses yyyy-MM-dd
		// HH:mm, and 10 to 15 uses the day pattern.
		if (time.length() >= 19) {
			return DateUtils.string2DateTime(time);
		}
		if (time.length() >= 16) {
			return DateUtils.string2DateTimeByMinutes(time);
		}
		return DateUtils.string2Date(time);
	}
}
