// Replacement for the bigapple framework's DateUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss"; null for null. */
	public static String date2StringBySecond(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** Full time to the millisecond, "yyyy-MM-dd HH:mm:ss.SSS" (sorts as text); null for null. */
	public static String date2String(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}
}
