package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import net.quatenex.szxy.nx.android.enums.Types;

/**
 * Typed settings keyed by the app's own Types. It reads and writes the same store as the
 * framework's PreferenceModel (ApplicationConfigHelper uses that one), so a value saved through
 * either is seen by both.
 */
public class PreferenceModel {
	private static final PreferenceModel instance = new PreferenceModel();

	private Context context;

	public static PreferenceModel instance(Context context) {
		instance.context = context;
		return instance;
	}

	public Object getSystemProperties(String key, Object defaultValue, Types type) {
		return store().getSystemProperties(key, defaultValue, toStoreType(type));
	}

	public void saveSystemProperties(String key, Object value, Types type) {
		store().saveSystemProperties(key, value, toStoreType(type));
	}

	private com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel store() {
		return com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel.instance(context);
	}

	/**
	 * The store knows STRING, INTEGER and BOOLEAN; the same-named constant is used.
	 */
	private static com.winupon.andframe.bigapple.utils.sharepreference.helper.Types toStoreType(Types type) {
		return com.winupon.andframe.bigapple.utils.sharepreference.helper.Types.valueOf(type.name());
	}
}
