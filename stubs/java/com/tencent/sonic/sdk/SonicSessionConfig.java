/*
 * Stand-in for the Tencent VasSonic session settings (a web page speed-up service); the
 * stand-in has no settings.
 */
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

	private SonicSessionConfig() {
	}

	public static class Builder {
		public SonicSessionConfig build() {
			return new SonicSessionConfig();
		}
	}

}
