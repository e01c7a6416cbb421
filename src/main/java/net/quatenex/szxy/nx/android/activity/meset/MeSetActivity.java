/*
 * Settings screen. TitleBaseActivity takes the title and back action from initTitle, and
 * initWidigets also sets the title and back listener on the inherited widgets. It fills the list
 * with items from MeResource through a SetListViewAdapter that gets the logged-in user and a
 * Handler, and hooks the logout row to LoginHelper.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.frame.SetListViewAdapter;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.resourse.MeResource;

public class MeSetActivity extends TitleBaseActivity {
	
	@InjectView(R.id.itemListView)
	private ListView itemListView;
	
	@InjectView(R.id.logoutLayout)
	private RelativeLayout logoutLayout;

	/**
	 * Created on the main thread in onCreate before initWidigets hands it to the adapter.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set);
		handler = new Handler();
		initWidigets();
	}
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("设置", new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	onBackPress();
	        }
	    });
	}
	
	
	private void initWidigets(){
		// The inherited right button is hidden because this screen has no top-right action.
		rightBtn.setVisibility(View.GONE);
		title.setText("设置");
		returnBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
		    public void onClick(View v) {
		    	MeSetActivity.this.onBackPress();
		    }
	    });
	    returnBtn.setVisibility(View.VISIBLE);
	    
		//初始化item
		List<EtohShowModule> setItem = MeResource.getSetItem();
		SetListViewAdapter adapter = new SetListViewAdapter(this, setItem, getLoginedUser(), handler);
		itemListView.setAdapter(adapter);
		
		logoutLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Logout is delegated to LoginHelper with the current user.
				LoginHelper.instance(MeSetActivity.this).logoutForLogin(getLoginedUser());
			}
		});
	}

}
