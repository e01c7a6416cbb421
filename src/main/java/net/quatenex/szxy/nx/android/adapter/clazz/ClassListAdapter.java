/*
 * Shows one row per class with the class name; what a tap does depends on whether an image URL was
 * passed in. With an image URL, a tap opens a two-button dialog, and confirming forwards the image
 * to the tapped class through ShareHelper. Without one, a tap opens ClassPhotoActivity for that
 * class. Rows are inflated fresh on every getView call, and convertView is not used.
 */
package net.quatenex.szxy.nx.android.adapter.clazz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ShareHelper;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class ClassListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<Clazz> clazzList;
	/**
	 * When non-null, the adapter is in share mode: every row tap asks to forward this image
	 * instead of opening the class photo page.
	 */
	private String classPhotoShareImageUrl;
	/**
	 * Read only in share mode, where it is handed to ShareHelper along with the image URL.
	 */
	private LoginedUser loginedUser;
	
	public ClassListAdapter(Activity context, List<Clazz> clazzList, String classPhotoShareImageUrl, LoginedUser loginedUser) {
		this.context = context;
		this.clazzList = clazzList;
		this.classPhotoShareImageUrl = classPhotoShareImageUrl;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so changes the caller makes to it show up after the view
		// is refreshed.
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
		View item = LayoutInflater.from(context).inflate(R.layout.text_item, null);
		
		TextView textView = (TextView)item.findViewById(R.id.text1);
		
		textView.setText(clazzList.get(position).getName());
		
		// The position is captured as final, so the listener looks up the class by index when the
		// tap happens.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//如果是分享图片到班里
				if(classPhotoShareImageUrl != null) {
				
					// The prompt reads "Confirm forward to:" followed by the class name; the
					// second button, "Cancel", only cancels the dialog.
					final CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(
							context, R.style.dialog, "确定转发给:" + clazzList.get(position).getName(), "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The target album is identified by the tapped class's id.
									new ShareHelper(context).shareImageClassGroupToClassPhoto(
											loginedUser, classPhotoShareImageUrl, clazzList.get(position).getId());								
								}
							}, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					dialog.show();
					
				} else {
					
					Intent intent = new Intent();
					intent.setClass(context, ClassPhotoActivity.class);
					// The receiving activity must read these exact camelCase keys.
					intent.putExtra("classId", clazzList.get(position).getId());
					intent.putExtra("className", clazzList.get(position).getName());
					intent.putExtra("classTeacherId", clazzList.get(position).getTeacherId());
					context.startActivity(intent);
					
				}
			}
		});
		
		return item;
	}
	
}
