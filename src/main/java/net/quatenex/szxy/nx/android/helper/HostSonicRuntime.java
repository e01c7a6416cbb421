/*
 * Supplies the app Context to the Sonic SDK's runtime by handing it to SonicRuntime's constructor.
 */
package net.quatenex.szxy.nx.android.helper;

import android.content.Context;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * VasSonic 的宿主运行环境
 */
public class HostSonicRuntime extends SonicRuntime {

	public HostSonicRuntime(Context context) {
		super(context);
	}
}
