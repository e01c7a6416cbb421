/*
 * Stand-in for the Tencent VasSonic runtime (part of a web page speed-up service). The stand-in
 * engine fetches and caches nothing, so the host runtime (the app's helper.HostSonicRuntime)
 * need only pass its Context: public HostSonicRuntime(Context c) { super(c); }.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {

	protected final Context context;

	public SonicRuntime(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

}
