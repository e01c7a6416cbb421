// Replacement for the wpcf base library's UUIDUtils, written from this app's callers.
package com.winupon.base.wpcf.util;

import java.util.UUID;

public abstract class UUIDUtils {

	/** A new random id of 32 hex characters. */
	public static String createId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
