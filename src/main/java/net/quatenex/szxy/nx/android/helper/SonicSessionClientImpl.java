/*
 * Forwards a Sonic session's load requests to the one WebView set by bindWebView(). bindWebView()
 * must be called before any load, since each call uses the field directly.
 */
package net.quatenex.szxy.nx.android.helper;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

/**
 * VasSonic 会话客户端：把会话要加载的内容交给绑定的WebView
 */
public class SonicSessionClientImpl extends SonicSessionClient {

	private WebView webView;

	public void bindWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void loadUrl(String url, Bundle extraData) {
		// extraData is not used; only the URL reaches the WebView.
		webView.loadUrl(url);
	}

	@Override
	public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl, HashMap<String, String> headers) {
		// The headers map is not passed on; the data loads just as in loadDataWithBaseUrl.
		loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
