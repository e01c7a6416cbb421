/*
 * Network check passed to the framework library, and dp-to-pixel conversion.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;

/**
 * 上下文相关工具
 */
public abstract class ContextUtils {

	/** True when a network connection is up. */
	public static boolean hasNetwork(Context context) {
		return com.winupon.andframe.bigapple.utils.ContextUtils.hasNetwork(context);
	}

	/** dp to pixels for the context's screen density. */
	public static int dip2px(float dp, Context context) {
		// Adding 0.5 before the int cast rounds: 3dp at density 1.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
