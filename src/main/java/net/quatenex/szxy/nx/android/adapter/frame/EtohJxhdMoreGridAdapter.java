package net.quatenex.szxy.nx.android.adapter.frame;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.nx.android.entity.EtohShowModule;

/**
 * 更多页面的模块宫格：与首页模块宫格相同的图标、名称和tag（模块本身），不显示未读个数
 */
public class EtohJxhdMoreGridAdapter extends EtohJxhdGridViewAdapter {

	public EtohJxhdMoreGridAdapter(Context context, List<EtohShowModule> showModules) {
		super(context, showModules);
	}
}
