/*
 * Shows the "me" page as a list of MeResource items for the logged-in user. The list is built when
 * the view is created and rebuilt with a new adapter when the host sends command 4.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.frame.MeListViewAdapter;
import net.quatenex.szxy.nx.android.resourse.MeResource;

/**
 * 我的：用户头部与功能列表（resourse/MeResource、adapter/frame/MeListViewAdapter）
 */
public class Fragment4Me extends BaseFragment {

	@InjectView(R.id.meListView)
	private ListView meListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_4_me, container, false);
		ViewUtils.inject(this, view);
		initList();
		return view;
	}

	private void initList() {
		// A fresh adapter, rather than a data change on the old one, rereads both the items and
		// the user passed to the header.
		meListView.setAdapter(new MeListViewAdapter(getActivity(), MeResource.getMyItem(getLoginedUser()), getLoginedUser()));
	}

	@Override
	public void callByActivity(int command, Object... data) {
		// 4：头像已更改，刷新头部
		if (4 == command && meListView != null) {
			initList();
		}
	}
}
