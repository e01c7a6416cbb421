// Replacement for the keel util library's Validators, written from the weixinserver message classes that call it.
package net.quatenex.keel.util;

public abstract class Validators {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
