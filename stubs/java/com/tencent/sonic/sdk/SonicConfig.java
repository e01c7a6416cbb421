/*
 * Stand-in for the Tencent VasSonic engine settings (a web page speed-up service); the stand-in
 * has no settings.
 */
package com.tencent.sonic.sdk;

public class SonicConfig {

	private SonicConfig() {
	}

	public static class Builder {
		public SonicConfig build() {
			return new SonicConfig();
		}
	}

}
