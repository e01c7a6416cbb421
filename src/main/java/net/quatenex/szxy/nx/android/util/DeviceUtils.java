/*
 * Holds a single instance bound to the application context for reading the device id, plus a
 * static helper that runs a shell command through su. getInstance creates the instance on the
 * first call, and later calls return it whatever context they pass.
 */
package net.quatenex.szxy.nx.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 设备信息工具
 */
public class DeviceUtils {

	private static DeviceUtils instance;

	private final Context context;

	private DeviceUtils(Context context) {
		// The application context is kept so the singleton holds no Activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances.
	 */
	public static synchronized DeviceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUtils(context);
		}
		return instance;
	}

	/**
	 * The device id (IMEI) from the phone service. Where the system refuses it or has none, the
	 * ANDROID_ID stands in.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public String getImei() {
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			try {
				// Throws SecurityException when the app lacks the phone-state permission, and can
				// also return null.
				imei = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				LogUtils.error("无法读取IMEI：" + e.getMessage());
			}
		}
		// A null or empty id falls back to ANDROID_ID, so a value is still returned when the phone
		// service gives none.
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/** Runs command through su; false when the device has no root shell or the command fails. */
	public static boolean runRootCommand(String command) {
		Process process = null;
		try {
			// Fails with IOException when no su binary exists, which is the no-root case logged
			// below.
			process = Runtime.getRuntime().exec("su");
			DataOutputStream out = new DataOutputStream(process.getOutputStream());
			out.writeBytes(command + "\n");
			// The trailing exit ends the root shell; without it waitFor would keep waiting.
			out.writeBytes("exit\n");
			out.flush();
			out.close();
			// Only an exit code of 0 from the shell counts as success.
			return process.waitFor() == 0;
		} catch (IOException e) {
			LogUtils.debug("无root权限：" + e.getMessage());
			return false;
		} catch (InterruptedException e) {
			LogUtils.error(e);
			return false;
		} finally {
			if (process != null) {
				// destroy in finally releases the process on every path.
				process.destroy();
			}
		}
	}
}
