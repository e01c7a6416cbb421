/*
 * Loads the logged-in user's review records into a list view and shows an empty-state layout when
 * there are none. initWidgits binds ActivateListAdapter to the list and triggers the first fetch,
 * and onResume fetches again, so the list is refreshed each time the screen comes back into view.
 * Results arrive through GetActivateListTask's success and fail callbacks, which switch visibility
 * between the list and noMsgLayout2.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.ActivateListAdapter;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetActivateListTask;
import net.quatenex.szxy.nx.android.entity.Activate;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

public class ActivateListActivity extends TitleBaseActivity {

	@InjectView(R.id.activateList)
	private ListView activateList;
	@InjectView(R.id.noMsgLayout2)
	private RelativeLayout noMsgLayout2;
	/**
	 * Starts empty and is handed to the adapter; each successful fetch replaces this reference
	 * with the returned list.
	 */
	private List<Activate> list = new ArrayList<Activate>();
	private ActivateListAdapter activateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_list);
		initWidgits();
	}

	@Override
	protected TitleBarWraper initTitle() {
		// The right side of the title bar gets empty text and a null listener, so only the back
		// action is wired.
		return new TitleBarWraper("审核列表", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "", null);
	}

	private void initWidgits() {
		activateAdapter = new ActivateListAdapter(this, list, getLoginedUser());
		activateList.setAdapter(activateAdapter);
		getActivateList();
	}

	/**
	 * Runs GetActivateListTask with the logged-in user's Params. It is called from both
	 * initWidgits and onResume, so on first launch it runs twice.
	 */
	private void getActivateList() {
		GetActivateListTask getActivateListTask = new GetActivateListTask(this, true);
		getActivateListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The result object is cast unchecked to a list of Activate. A non-empty list is
				// passed explicitly to the adapter's notifyDataSetChanged(list), because the
				// adapter was built with the earlier list reference.
				list = (List<Activate>) result.getObject();
				if (!Validators.isEmpty(list)) {
					activateAdapter.notifyDataSetChanged(list);
					activateList.setVisibility(View.VISIBLE);
					noMsgLayout2.setVisibility(View.GONE);
				}else{
					activateList.setVisibility(View.GONE);
					noMsgLayout2.setVisibility(View.VISIBLE);
				}
			}
		});
		// A failure toasts the message and falls back to the empty-state layout, the same as an
		// empty result.
		getActivateListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(ActivateListActivity.this, result.getMessage());
				activateList.setVisibility(View.GONE);
				noMsgLayout2.setVisibility(View.VISIBLE);
			}
		});
		Params params = new Params(getLoginedUser());
		getActivateListTask.execute(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getActivateList();
	}
}
