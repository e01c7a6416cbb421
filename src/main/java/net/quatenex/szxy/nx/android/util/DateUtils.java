/*
 * Formats, parses and shifts dates in the three fixed patterns, and builds the relative labels
 * shown in chats and the class circle. Every format and parse creates its own SimpleDateFormat
 * with Locale.CHINA, so no formatter is shared between threads. Arithmetic and field reads go
 * through a fresh Calendar in the device's default time zone. getClassShareTime falls back to
 * getChatDateString once its own rules no longer apply.
 */
package net.quatenex.szxy.nx.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。格式：天 yyyy-MM-dd，分钟 yyyy-MM-dd HH:mm，秒 yyyy-MM-dd HH:mm:ss
 */
public abstract class DateUtils {

	private static final String PATTERN_DAY = "yyyy-MM-dd";
	private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
	private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1.
	 */
	private static final String[] WEEK_DAY_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String currentDate2String() {
		return date2StringBySecond(new Date());
	}

	public static String currentDate2StringByDay() {
		return date2StringByDay(new Date());
	}

	/** The date in the given SimpleDateFormat pattern; null for a null date. */
	public static String date2String(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String date2StringByDay(Date date) {
		return date2String(date, PATTERN_DAY);
	}

	public static String date2StringByMinute(Date date) {
		return date2String(date, PATTERN_MINUTE);
	}

	public static String date2StringBySecond(Date date) {
		return date2String(date, PATTERN_SECOND);
	}

	/** Parses with the given pattern; null when the text is empty or does not parse. */
	public static Date string2Date(String str, String pattern) {
		// Empty input returns null without logging; only text that fails to parse is logged.
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			LogUtils.error("日期格式错误：" + str);
			return null;
		}
	}

	public static Date string2Date(String str) {
		return string2Date(str, PATTERN_DAY);
	}

	public static Date string2DateTimeByMinutes(String str) {
		return string2Date(str, PATTERN_MINUTE);
	}

	public static Date string2DateTime(String str) {
		return string2Date(str, PATTERN_SECOND);
	}

	public static Date addYear(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addMinute(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	/** Compares the two dates to the minute: negative when date1 is earlier, 0 when equal. */
	public static int compareIgnoreSecond(Date date1, Date date2) {
		// Integer division by 60000 drops seconds and milliseconds: 12:00:01 and 12:00:59 fall in
		// the same minute and compare as 0.
		long minute1 = date1.getTime() / 60000L;
		long minute2 = date2.getTime() / 60000L;
		return minute1 < minute2 ? -1 : (minute1 == minute2 ? 0 : 1);
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** Month of the year, 1 to 12. */
	public static int getMonth(Date date) {
		// Calendar.MONTH counts from 0, so January's 0 becomes 1.
		return get(date, Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	/** "星期一" ... "星期日" for the date. */
	public static String getWeekOfDate(Date date) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// directly.
		return WEEK_DAY_NAMES[get(date, Calendar.DAY_OF_WEEK) - 1];
	}

	/** "星期一" for 1 ... "星期日" for 7 (0 is also Sunday). */
	public static String getWeekDayName(int weekDay) {
		// The double modulo maps any int into 0..6: 7 gives 0 (星期日), 3 gives 星期三, and -1 gives (-1
		// + 7) % 7 = 6, 星期六.
		return WEEK_DAY_NAMES[((weekDay % 7) + 7) % 7];
	}

	/** True when both day strings name the same day. */
	public static boolean isToday(String today, String date) {
		// Plain string equality: both must be in the same pattern, and a null today gives false.
		return today != null && today.equals(date);
	}

	/** The time of day, HH:mm. */
	public static String getTimeIgnoreSecond(Date date) {
		return date2String(date, "HH:mm");
	}

	/** Chat time: HH:mm today, "昨天 HH:mm" yesterday, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
	public static String getChatDateString(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		// Days are compared as yyyy-MM-dd strings in local time, so the clock time does not
		// matter.
		String day = date2StringByDay(date);
		if (day.equals(date2StringByDay(now))) {
			return date2String(date, "HH:mm");
		}
		// addDay goes through Calendar, so on the first of a month yesterday is the last day of
		// the previous month.
		if (day.equals(date2StringByDay(addDay(now, -1)))) {
			return "昨天 " + date2String(date, "HH:mm");
		}
		// Same year but not today or yesterday; the year is left out of the label.
		if (getYear(date) == getYear(now)) {
			return date2String(date, "MM-dd HH:mm");
		}
		return date2String(date, PATTERN_MINUTE);
	}

	/**
	 * Class circle time from milliseconds: "刚刚" within a minute, "N分钟前" within an hour,
	 * "N小时前" the same day, "昨天 HH:mm", then MM-dd HH:mm this year, else yyyy-MM-dd HH:mm.
	 */
	public static String getClassShareTime(Long time) {
		if (time == null) {
			return "";
		}
		Date date = new Date(time);
		// A negative diff (a time in the future) skips the relative labels and goes straight to
		// getChatDateString.
		long diff = System.currentTimeMillis() - time;
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		// Checked before the date, so 20 minutes across midnight still reads 20分钟前.
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Whole minutes, rounded down: 150000 ms gives 2分钟前.
			return (diff / (60 * 1000L)) + "分钟前";
		}
		// Reached only after an hour, and only while the time is still on today's date: 3 h 20 min
		// gives 3小时前; earlier days fall through.
		if (diff >= 0 && date2StringByDay(date).equals(currentDate2StringByDay())) {
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		return getChatDateString(date);
	}

	private static Date add(Date date, int field, int amount) {
		// A fresh Calendar per call; the passed Date is not modified, and a new one is returned.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
