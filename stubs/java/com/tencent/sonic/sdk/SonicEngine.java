/*
 * Stand-in for the Tencent VasSonic engine (a web page speed-up service: it pre-fetches and
 * caches pages). The stand-in pre-fetches nothing; a session only has its bound client load the
 * page's URL, so pages load as in a plain WebView.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {

	private static SonicEngine instance;

	private SonicEngine() {
	}

	public static synchronized boolean isGetInstanceAllowed() {
		return instance != null;
	}

	/**
	 * The runtime and config are ignored in this stub, while VasSonic's engine keeps both and uses
	 * them for its sessions.
	 */
	public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
		if (instance == null) {
			instance = new SonicEngine();
		}
		return instance;
	}

	public static synchronized SonicEngine getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SonicEngine.createInstance() has not been called");
		}
		return instance;
	}

	/** Nothing is pre-fetched, so no session is made ahead: returns false. */
	public boolean preCreateSession(String url, SonicSessionConfig sessionConfig) {
		return false;
	}

	public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
		return new SonicSession(url);
	}

}
