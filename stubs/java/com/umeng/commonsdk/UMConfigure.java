/*
 * Stand-in for the Umeng analytics SDK's setup (a service): it records nothing and sends
 * nothing; it only keeps the log flag that the app reads back.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static boolean isDebugLog() {
		return logEnabled;
	}

	public static void init(Context context, int deviceType, String pushSecret) {
	}

}
