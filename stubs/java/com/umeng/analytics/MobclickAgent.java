/*
 * Stand-in for the Umeng analytics agent (a service): the page and session events are
 * accepted and dropped, so the app runs without the analytics server.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum PageMode {
		LEGACY_MANUAL
	}

	public static void setPageCollectionMode(PageMode mode) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

}
