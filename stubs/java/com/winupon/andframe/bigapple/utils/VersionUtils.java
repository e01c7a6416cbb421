// Replacement for the bigapple framework's VersionUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version from its package info. The Class argument names an activity of the app (its
 * launcher); its icon is the one returned by getApplicationIcon.
 */
public abstract class VersionUtils {

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getVersionName(Context context, Class<?> cls) {
		return getVersionName(context);
	}

	public static int getVersionCode(Context context, Class<?> cls) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getApplicationIcon(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0).getIconResource();
		} catch (PackageManager.NameNotFoundException e) {
			return context.getApplicationInfo().icon;
		}
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
