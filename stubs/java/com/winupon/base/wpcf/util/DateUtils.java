// Replacement for the wpcf base library's DateUtils, written from this app's callers.
package com.winupon.base.wpcf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String currentDate2String() {
		return date2StringBySecond(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss"; null for null. */
	public static String date2StringBySecond(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_TIME).format(date);
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; null for null or text that does not parse. */
	public static Date string2DateTime(String str) {
		return parse(str, DATE_TIME);
	}

	/** Parses the "yyyy-MM-dd" date at the start of the text (a time after it is ignored); null if none. */
	public static Date string2Date(String str) {
		return parse(str, DATE);
	}

	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
