/*
 * Supplies app and device information: version data for the Main class through the framework's
 * VersionUtils, a secondary version code from stored preferences, build properties, the device ID
 * and a carrier code derived from the subscriber ID.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.winupon.andframe.bigapple.utils.VersionUtils;
import com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import net.quatenex.szxy.nx.android.Main;

public class SystemConfigModel {
	private final static SystemConfigModel systemConfig = new SystemConfigModel();
	private Context context;
	private static TelephonyManager telephonyManager;

	private SystemConfigModel() {
	}

	/**
	 * Every call replaces the shared singleton's Context, so the instance methods use whichever
	 * Context was passed last.
	 */
	public static SystemConfigModel instance(Context context) {
		systemConfig.context = context;
		return systemConfig;
	}

	public int getVersionCode() {
		return VersionUtils.getVersionCode(context, Main.class);
	}

	public int getApplicationIcon() {
		return VersionUtils.getApplicationIcon(context, Main.class);
	}

	public String getVersionName() {
		return VersionUtils.getVersionName(context, Main.class);
	}

	public int getSecondaryVersionCode() {
		// Falls back to 1 when the preference has never been stored.
		return (Integer) PreferenceModel.instance(context).getSystemProperties("szxy.secondaryVersionCode", 1, Types.INTEGER);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取手机IMEI串
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is unavailable.
		if (tm != null) {
			return tm.getDeviceId();
		} else {
			return null;
		}
	}

	public static int getProvidersType(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String providerNumber = telephonyManager.getSubscriberId();
		// Defaults to 1 and stays 1 when the subscriber ID is null, empty or matches none of the
		// listed prefixes; e.g. an ID starting 46001 gives 2.
		int providerType = 1;
		if (providerNumber != null && !"".equals(providerNumber)) {
			if (providerNumber.startsWith("46000") || providerNumber.startsWith("46002")) {
				// 中国移动
				providerType = 1;
			} else if (providerNumber.startsWith("46001")) {
				// 中国联通
				providerType = 2;
			} else if (providerNumber.startsWith("46003")) {
				// 中国电信
				providerType = 3;
			}
		}
		return providerType;
	}
}
