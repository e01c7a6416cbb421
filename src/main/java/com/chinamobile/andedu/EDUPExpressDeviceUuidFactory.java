/*
 * Gives one device id per install. The first call reads it from a private preferences file, or
 * makes it in newUUID and stores it there; every later call returns the cached static value.
 * Double-checked locking on the class, with a volatile field, keeps two threads from each making
 * and storing a different id.
 */
package com.chinamobile.andedu;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id for this device: made once from ANDROID_ID (a random UUID when there is none, or
 * the value shared by many broken devices) and kept in preferences.
 */
public class EDUPExpressDeviceUuidFactory {

	private static final String PREFS_FILE = "edupexpress_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** ANDROID_ID that a batch of Android 2.2 devices all report. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private static volatile String uuid;

	public static String getUUID(Context context) {
		if (uuid == null) {
			synchronized (EDUPExpressDeviceUuidFactory.class) {
				if (uuid == null) {
					SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id == null) {
						id = newUUID(context);
						// commit writes synchronously, so the id is on disk before it is cached
						// and returned.
						prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
					}
					uuid = id;
				}
			}
		}
		return uuid;
	}

	private static String newUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
			try {
				// nameUUIDFromBytes derives a name-based UUID from the bytes, so the same
				// ANDROID_ID always yields the same id, even after the preferences file is
				// cleared.
				return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		// The random fallback differs on every call, so it stays stable only through the stored
		// preference.
		return UUID.randomUUID().toString();
	}
}
