package net.quatenex.szxy.nx.android.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up other apps on the device.
 */
public class StartActivityModel {

	/**
	 * Whether the app with the given package name is installed.
	 */
	public static boolean getInstalledApps(String packageName, Context context) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
