/*
 * Shows the home page's home-school module grid and keeps its unread counts current. Counts are
 * fetched on every resume and again when the host sends command 2. The task's success callback
 * hands the returned map to the grid view.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;

import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.message.GetUnReadMsgNumTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.view.JxhdItemView;

/**
 * 首页：家校互动模块宫格（view/JxhdItemView），带未读消息个数
 */
public class Fragment4Etoh extends BaseFragment {

	@InjectView(R.id.jxhdItemView)
	private JxhdItemView jxhdItemView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_4_etoh, container, false);
		// Injection sets jxhdItemView from the inflated view; it must run before any count request
		// so that the callback has a view to update.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getUnReadMsgNum();
	}

	@Override
	public void callByActivity(int command, Object... data) {
		// 2：有新消息，刷新未读个数
		if (2 == command && jxhdItemView != null) {
			getUnReadMsgNum();
		}
	}

	private void getUnReadMsgNum() {
		// Editions without login skip the request, so the grid keeps whatever counts it already
		// shows.
		if (!ApplicationConfigHelper.isLoginedEdition(getActivity())) {
			return;
		}
		GetUnReadMsgNumTask task = new GetUnReadMsgNumTask(getActivity(), false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The result object is cast, unchecked, to the map type that JxhdItemView takes.
				jxhdItemView.notifyDataSetChanged((Map<String, Integer>) result.getObject());
			}
		});
		task.execute(new Params(getLoginedUser()));
	}
}
