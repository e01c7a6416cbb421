/*
 * Stand-in for the Tencent VasSonic session client (a web page speed-up service), the base of
 * the app's helper.SonicSessionClientImpl, which binds a WebView and loads into it. The stand-in
 * session only calls loadUrl (once the client is ready); the two loadData methods are the rest of
 * the client contract, kept abstract so the implementation keeps its shape.
 */
package com.tencent.sonic.sdk;

import java.util.HashMap;

import android.os.Bundle;

public abstract class SonicSessionClient {

	private SonicSession session;

	void bindSession(SonicSession session) {
		this.session = session;
	}

	/** Called once the WebView is bound: the session has the client load its URL. */
	public boolean clientReady() {
		return session != null && session.onClientReady();
	}

	public abstract void loadUrl(String url, Bundle extraData);

	public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

	public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl,
			HashMap<String, String> headers);

}
