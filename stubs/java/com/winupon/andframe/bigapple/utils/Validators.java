// Replacement for the bigapple framework's Validators, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import java.util.Collection;
import java.util.regex.Pattern;

public abstract class Validators {
	private static final Pattern NUMBER = Pattern.compile("-?\\d+");
	private static final Pattern NUMERIC = Pattern.compile("-?\\d+(\\.\\d+)?");

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/** An integer written in digits, such as "12" or "-3". */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	/** A number written in digits with an optional fraction, such as "96" or "88.5". */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
