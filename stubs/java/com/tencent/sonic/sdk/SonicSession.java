/*
 * Stand-in for a Tencent VasSonic session (a web page speed-up service). It holds the page URL;
 * when the bound client says it is ready (SonicSessionClient.clientReady), the client is told to
 * load that URL. Nothing is cached or served from a cache.
 */
package com.tencent.sonic.sdk;

public class SonicSession {

	private final String url;
	private SonicSessionClient sessionClient;
	private boolean destroyed;

	SonicSession(String url) {
		this.url = url;
	}

	public boolean bindClient(SonicSessionClient client) {
		if (destroyed || sessionClient != null) {
			return false;
		}
		sessionClient = client;
		client.bindSession(this);
		return true;
	}

	boolean onClientReady() {
		if (destroyed || sessionClient == null) {
			return false;
		}
		sessionClient.loadUrl(url, null);
		return true;
	}

	public void destroy() {
		destroyed = true;
		sessionClient = null;
	}

}
