/*
 * Checks runtime permissions and asks only for those not yet granted. A false return means a
 * request is pending, and the caller must wait for onRequestPermissionsResult under its request
 * code before acting. The single-permission form wraps its argument in a list and delegates to the
 * list form.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具
 */
public abstract class PermissionUtils {

	public static boolean checkPermission(Context context, String permission) {
		// Compares the check result with PERMISSION_GRANTED, so both a denied permission and an
		// unknown one count as not granted.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the permission is already granted; otherwise asks for it (the answer comes to the
	 * activity's onRequestPermissionsResult under requestCode) and returns false.
	 */
	public static boolean requestPermission(Activity activity, String permission, int requestCode) {
		List<String> permissions = new ArrayList<String>();
		permissions.add(permission);
		return requestPermission(activity, permissions, requestCode);
	}

	/**
	 * True when all the permissions are already granted; otherwise asks for the missing ones in one
	 * request under requestCode and returns false.
	 */
	public static boolean requestPermission(Activity activity, List<String> permissions, int requestCode) {
		// Asking only for the missing permissions keeps the system dialog from repeating ones
		// already granted.
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!checkPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		// An empty permissions list also returns true without any request.
		if (missing.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
		return false;
	}
}
