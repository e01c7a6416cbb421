/*
 * Stand-in for the Umeng analytics bridge for web pages (a service): it gives the WebView the
 * app's WebChromeClient, as the real bridge does, and records no page events.
 */
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

	public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient webChromeClient) {
		webView.setWebChromeClient(webChromeClient);
	}

}
