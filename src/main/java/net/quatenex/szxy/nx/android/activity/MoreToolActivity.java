/*
 * Shows the "more" grid of function modules. The module list depends on whether the logged-in user
 * is a teacher. The same list backs the grid adapter. Taps on the grid are handled by
 * EtohListViewItemClickListener, which is given the logged-in user.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.frame.EtohJxhdMoreGridAdapter;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;

public class MoreToolActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.moreGridView)
	private GridView moreGridView;
	
	private List<EtohShowModule> showModules;
	private EtohJxhdMoreGridAdapter etohJxhdMoreGridAdapter;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.etoh_more); 
		initWidiget();
	}
	
	
	private void initWidiget()
	{
		title.setText("更多");
				
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		// Teachers get the Jxhd module list and everyone else gets the Xygl list; both are built
		// for the current user.
		if(getLoginedUser().isTeacher()) {
        	showModules = EtohShowModuleResource.getEtohJxhdMoreList(getLoginedUser());
        } else {
        	showModules = EtohShowModuleResource.getEtohXyglMoreList(getLoginedUser());
        }
		
		// The adapter is built from the list chosen above, so the grid shows exactly those
		// modules.
		etohJxhdMoreGridAdapter = new EtohJxhdMoreGridAdapter(this, showModules);
		moreGridView.setAdapter(etohJxhdMoreGridAdapter);
		 

		// Item clicks are handled by a listener that gets this activity and the logged-in user,
		// not by the adapter.
		moreGridView.setOnItemClickListener(new EtohListViewItemClickListener(this, getLoginedUser()));
	}
	
	
}
