/*
 * Hashes strings to hex, builds the MD5 signature of request parameters, decodes Base64 text and
 * formats amounts. Both hashes go through the shared digest helper, and the parameter signature
 * feeds its text into the MD5 one. A missing algorithm or charset becomes an unchecked
 * IllegalStateException.
 */
package net.quatenex.szxy.nx.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 加密、签名工具
 */
public abstract class SecurityUtils {

	private static final String CHARSET = "UTF-8";

	/** MD5 of the UTF-8 bytes as 32 lower-case hex characters; null for null. */
	public static String encodeByMD5(String str) {
		return digest("MD5", str);
	}

	/** SHA-1 of the UTF-8 bytes as 40 lower-case hex characters; null for null. */
	public static String encodeBySHA1(String str) {
		return digest("SHA-1", str);
	}

	/**
	 * Request signature sent as "securyKey": the parameters with a value, sorted by name, written
	 * as name=value joined by "&", followed directly by key; the MD5 of that (encodeByMD5). For
	 * example {accountId=a1} with key "a1" signs "accountId=a1a1".
	 */
	public static String getHttpParamsSecuryKey(Map<String, ?> params, String key) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Copying into a TreeMap sorts the names by natural String order, so the same
			// parameters always produce the same text, whatever the order of the caller's map.
			for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
				// A null value is left out entirely, with no "name=": {b=2, a=1, c=null} with key
				// "k" signs "a=1&b=2k".
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
			}
		}
		// A null key adds nothing, so only the parameter text is hashed.
		sb.append(key == null ? "" : key);
		return encodeByMD5(sb.toString());
	}

	/**
	 * Decodes a password the server sends in its own encoding: Base64 of the UTF-8 bytes.
	 */
	public static String decodeBySelf(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Base64.decode throws IllegalArgumentException on text that is not valid Base64.
			return new String(Base64.decode(str, Base64.DEFAULT), CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The amount without trailing zeros: 15.0 gives "15", 13.50 gives "13.5". */
	public static String formatDouble(double d) {
		// valueOf goes through Double.toString, so 0.1 stays "0.1", and toPlainString keeps 100.0
		// as "100" instead of "1E+2".
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private static String digest(String algorithm, String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes(CHARSET));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf undoes sign extension: byte -1 gives 'f' and 'f', so "ff",
				// never a negative digit.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
