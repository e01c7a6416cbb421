// Replacement for the wpcf base library's StringUtils, written from this app's callers.
package com.winupon.base.wpcf.util;

public abstract class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The string's bytes in charset; null for null text or an unknown charset. */
	public static byte[] getBytes(String value, String charset) {
		return com.winupon.andframe.bigapple.utils.StringUtils.getBytes(value, charset);
	}

	/** The bytes decoded with charset; null for null bytes or an unknown charset. */
	public static String newString(byte[] value, String charset) {
		return com.winupon.andframe.bigapple.utils.StringUtils.newString(value, charset);
	}
}
