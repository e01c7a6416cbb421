/*
 * Builds fresh lists of icon-and-label entries for two popup menus: the web page menu offers
 * refresh and share, the other offers share only.
 */
package net.quatenex.szxy.nx.android.resourse;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;

public class FunctionResource {
	/**
	 * 网页弹出列表数据封装
	 */
	public static List<EtohShowModule> getWebviewPopupList(){
		List<EtohShowModule> list=new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_xl_repeat,"刷新" ));
		list.add(new EtohShowModule(R.drawable.icon_xl_share, "分享"));
		return list;
	}
	/**
	 * Each call returns a new list, so a caller may change it without affecting later calls.
	 */
	public static List<EtohShowModule> getIntPopupList() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		
		list.add(new EtohShowModule(R.drawable.icon_xl_share, "分享"));
		return list;
	}
}
