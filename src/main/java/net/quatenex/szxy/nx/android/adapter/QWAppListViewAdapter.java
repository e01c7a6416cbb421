/*
 * Builds a list of titled sections, each holding a grid of modules. The section titles come from
 * EtohShowModuleResource for the current context and user, and each title is the key into hjyMap
 * for that section's modules. titleList is filled only in getCount, so getView depends on getCount
 * having run first, which ListView does before it asks for rows. Every row inflates its own layout
 * and gets a new HjyGridViewAdapter for its module list.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.frame.HjyGridViewAdapter;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.nx.android.view.MyGridView;

public class QWAppListViewAdapter extends BaseAdapter {

	private Activity context;
	private Map<String, List<EtohShowModule>> hjyMap;
	/**
	 * Assigned only in getCount; getView indexes it by position.
	 */
	private List<String> titleList;
	private LoginedUser loginedUser;

	public QWAppListViewAdapter(Activity context,
			Map<String, List<EtohShowModule>> hjyMap, LoginedUser loginedUser) {
		this.context = context;
		this.hjyMap = hjyMap;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// Recomputed on each count request, so the rows follow whatever titles the resource
		// returns for this user at that moment.
		titleList = EtohShowModuleResource.getQWAppTitle(context,loginedUser);
		return titleList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(context).inflate(R.layout.listview_quanwang_item, null);

		TextView qwTitle = (TextView) view.findViewById(R.id.qwTitle);
		MyGridView qwGridView = (MyGridView) view.findViewById(R.id.qwGridView);
		String title = titleList.get(i);
		// When a title has no map entry, the row stays inflated but its title text and grid are
		// left unset.
		List<EtohShowModule> etohList = hjyMap.get(title);
		if (etohList != null) {
			qwTitle.setText(title);
			HjyGridViewAdapter gridViewAdapter = new HjyGridViewAdapter(
					context, etohList, loginedUser);
			qwGridView.setAdapter(gridViewAdapter);
		}

		return view;
	}
}
