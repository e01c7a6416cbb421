/*
 * Compile-time flags and settings for the build: development mode, push testing, edition tag,
 * update-check address and log level.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * 应用常量
 * 
 */
public class ApplicationConstants {
	public static final boolean APP_DEVMODE = true; // 开发模式
	public static final boolean APP_PUSH_TEST = false; // 推送测试
	public static final String APP_CUSTIOM_EDITION = "test1"; // 定制版本

	public static final String UPGRADE_CHECK_URL = "http://res.update.example/m/szxy-update-nx.html";
	
	public static final int LOG_LEVEL = 1; // 日志输出级别
}
