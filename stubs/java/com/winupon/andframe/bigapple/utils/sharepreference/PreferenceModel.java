// Replacement for the bigapple framework's PreferenceModel, written from this app's callers.
package com.winupon.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * Typed access to the app's default SharedPreferences (the store the settings screens' preferences use).
 */
public class PreferenceModel {
	private static PreferenceModel instance;

	private final Context context;

	private PreferenceModel(Context context) {
		this.context = context;
	}

	public static synchronized PreferenceModel instance(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PreferenceModel(app);
		}
		return instance;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The stored value of key as type (a String, Integer or Boolean), or defaultValue when unset. */
	public Object getSystemProperties(String key, Object defaultValue, Types type) {
		SharedPreferences sp = preferences();
		if (!sp.contains(key)) {
			return defaultValue;
		}
		switch (type) {
		case INTEGER:
			return sp.getInt(key, defaultValue == null ? 0 : (Integer) defaultValue);
		case BOOLEAN:
			return sp.getBoolean(key, defaultValue == null ? false : (Boolean) defaultValue);
		default:
			return sp.getString(key, (String) defaultValue);
		}
	}

	public void saveSystemProperties(String key, Object value, Types type) {
		SharedPreferences.Editor editor = preferences().edit();
		switch (type) {
		case INTEGER:
			editor.putInt(key, (Integer) value);
			break;
		case BOOLEAN:
			editor.putBoolean(key, (Boolean) value);
			break;
		default:
			editor.putString(key, value == null ? null : String.valueOf(value));
			break;
		}
		editor.commit();
	}
}
