/*
 * Localization variant that only replaces the default region id with 999999.
 */
package net.quatenex.szxy.nx.android.localization.impl;

import net.quatenex.szxy.nx.android.localization.BasicResourse;

/**
 * 扩展和改变默认国际化本地化资源基本类
 */
public class Common extends BasicResourse {

	public Common(){
		regionId = "999999";
	}
}
