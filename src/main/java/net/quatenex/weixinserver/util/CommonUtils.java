/*
 * Converts text to bytes in a named charset, so encoders can write the result without checking for
 * null.
 */
package net.quatenex.weixinserver.util;

import com.winupon.base.wpcf.util.StringUtils;

public abstract class CommonUtils {

	/**
	 * The string's bytes in charset; null text gives an empty array, so a put writes nothing.
	 */
	public static byte[] getBytes(String s, String charset) {
		byte[] bytes = StringUtils.getBytes(s, charset);
		if (bytes == null) {
			bytes = new byte[0];
		}
		return bytes;
	}
}
