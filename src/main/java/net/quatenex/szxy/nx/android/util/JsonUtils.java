/*
 * Reads an optional long field from an org.json object without throwing.
 */
package net.quatenex.szxy.nx.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具
 */
public abstract class JsonUtils {

	/** The long value of name (a number or numeric text); null when absent, null or not a number. */
	public static Long getLang(JSONObject json, String name) {
		// Checking has and isNull first means a missing or null field returns null without logging
		// anything.
		if (!json.has(name) || json.isNull(name)) {
			return null;
		}
		try {
			return json.getLong(name);
		} catch (JSONException e) {
			LogUtils.error(e);
			return null;
		}
	}
}
