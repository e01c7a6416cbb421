// Replacement for the bigapple framework's StringUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import java.io.UnsupportedEncodingException;

public abstract class StringUtils {

	/** Length in which each character outside ASCII (a Chinese character, say) counts 2. */
	public static int getRealLength(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * Keeps the text if its real length (see getRealLength) is at most len; otherwise keeps the
	 * characters that fit in len and adds suffix.
	 */
	public static String cutOut(String text, int len, String suffix) {
		if (text == null || getRealLength(text) <= len) {
			return text;
		}
		int length = 0;
		int end = 0;
		while (end < text.length()) {
			int w = text.charAt(end) > 0x7f ? 2 : 1;
			if (length + w > len) {
				break;
			}
			length += w;
			end++;
		}
		return text.substring(0, end) + (suffix == null ? "" : suffix);
	}

	/**
	 * Splits on any of the separator characters, dropping empty pieces (as commons-lang's split): "a||b"
	 * with "||" gives [a, b]. Null gives null.
	 */
	public static String[] split(String str, String separatorChars) {
		return org.apache.commons.lang.StringUtils.split(str, separatorChars);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The string's bytes in charset; null for null text or an unknown charset. */
	public static byte[] getBytes(String value, String charset) {
		if (value == null) {
			return null;
		}
		try {
			return value.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** The bytes decoded with charset; null for null bytes or an unknown charset. */
	public static String newString(byte[] value, String charset) {
		if (value == null) {
			return null;
		}
		try {
			return new String(value, charset);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
