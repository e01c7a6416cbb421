/*
 * Lists a teacher's classes by name. A tap opens ClazzQRCodeActivity for that class, passing the
 * class id and name plus the school id of the logged-in user, with a slide-in transition. Recycled
 * row views are reused, and each call sets new text and a new listener.
 */
package net.quatenex.szxy.nx.android.adapter.clazz;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.meset.ClazzQRCodeActivity;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

public class TeaClazzListAdapter extends BaseAdapter{
	private final Activity context;
	private final List<Clazz> clazzList;
	/**
	 * The school id sent on every tap comes from this user, so it must be non-null by the time a
	 * row is tapped.
	 */
	private LoginedUser loginedUser;
	
	public TeaClazzListAdapter(Activity context, List<Clazz> clazzList, LoginedUser loginedUser) {
		super();
		this.context = context;
		this.clazzList = clazzList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return clazzList.size();
	}

	@Override
	public Object getItem(int position) {	
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is given fresh text and a fresh listener, so it never keeps the earlier
		// class it showed.
		View item = getViewMayCache(convertView, R.layout.text_item);
		TextView textView = (TextView)item.findViewById(R.id.text1);
		textView.setText(clazzList.get(position).getName());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ClazzQRCodeActivity.class);
				// These snake_case keys differ from the ones ClassListAdapter uses, and the
				// receiving activity must read these exact names.
				intent.putExtra("class_id", clazzList.get(position).getId());
				intent.putExtra("class_name", clazzList.get(position).getName());
				intent.putExtra("school_id", loginedUser.getSchoolId());
				context.startActivity(intent);
				// This must follow startActivity to animate this transition.
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		return item;
	}
	
	/**
	 * Returns the recycled view if present; otherwise it inflates the layout without a parent.
	 */
	private View getViewMayCache(View convertView, int layoutId){
		if(convertView != null){
			return convertView;
		}
		View item = LayoutInflater.from(context).inflate(layoutId, null);
		return item;
	}
}
