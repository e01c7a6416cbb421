/*
 * Reads device facts for a behaviour record. Each method stands alone and falls back to an empty
 * string or 0 instead of throwing, so a caller can fill its fields without handling failures.
 */
package com.chinamobile.andedu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Device facts for the behaviour record: the device's IP address, its SIM operator and the app's
 * version code.
 */
public class EDUPExpressMobileUtlis {

	/**
	 * The first IPv4 address of an interface that is up and not loopback (WLAN or mobile), or ""
	 * when there is none.
	 */
	public static String getIPAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when no interface exists, and this check treats
			// that case as none found.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped. When several interfaces qualify, the order of
					// the enumeration decides which address is returned.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The SIM's operator by its MCC+MNC: 中国移动, 中国联通 or 中国电信; "" without a SIM or for
	 * another operator.
	 */
	public static String getOperators(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator returns MCC followed by MNC, so a value such as "46001" matches the
		// second group below; a missing telephony service counts as no SIM.
		String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
		// An empty operator string matches none of the codes below and also ends as "".
		if (operator == null) {
			return "";
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return "中国移动";
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "中国联通";
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "中国电信";
		}
		return "";
	}

	/**
	 * versionCode of the installed app, 0 if the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// versionCode is the integer code of the package, not the versionName text.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
