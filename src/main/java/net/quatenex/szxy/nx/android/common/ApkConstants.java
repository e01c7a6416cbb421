/*
 * Holds the package names and download URLs for three third-party apps, plus a start activity for
 * one of them and a local file path for another.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * 第三方APP
 */
public abstract class ApkConstants {

	public static final String QKCP_PKG = "com.linghong.activity";
	public static final String QKCP_DOWNLOAD_URL = "http://apk-qkcp.example/AllSbuject_Nx_Apk.apk";
	/**
	 * Joined to Constants.UPDATE_APK_PATH with no separator added, so that prefix decides the
	 * directory.
	 */
	public static final String QKCP_FILENAME = Constants.UPDATE_APK_PATH + "AllSbuject_Nx_Apk.apk";

	public static final String XYJ_PKG = "com.talrorel.school.add";
	public static final String XYJ_DOWNLOAD_URL = "http://apk-xyj.example/app/apk/xiaoyuan_xxtshxYDY.apk";

	public static final String HBB_PKG = "com.hzty.app.sst.nx";
	public static final String HBB_ACT = "com.hzty.app.sst.ui.activity.AppStartAct";
	public static final String HBB_DOWNLOAD_URL = "http://apk-hbb.example/apks/xxt/sst/nx/sst_nx_release.apk";
}
