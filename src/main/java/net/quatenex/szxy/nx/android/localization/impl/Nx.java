/*
 * Localization variant that sets region id 640000, the same as the base default.
 */
package net.quatenex.szxy.nx.android.localization.impl;

import net.quatenex.szxy.nx.android.localization.BasicResourse;

/**
 * 扩展和改变默认国际化本地化资源基本类
 */
public class Nx extends BasicResourse {
	public Nx(){
		regionId = "640000";
	}
}
