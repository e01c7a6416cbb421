/*
 * Lists the user's other accounts. Each row shows a head icon, a name and a username; a click asks
 * for confirmation in a two-button dialog before handing the chosen user to LoginHelper to log in
 * again. The list is fixed when the adapter is built.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 同一用户的其他帐号：每行头像、姓名和帐号，点击确认后切换登录到该帐号
 */
public class AccountListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<LoginedUser> userList;

	public AccountListAdapter(Activity context, List<LoginedUser> userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so layout attributes on the item's root are not applied
			// by the list.
			view = LayoutInflater.from(context).inflate(R.layout.account_list_item, null);
		}
		ImageView headIcon = (ImageView) view.findViewById(R.id.headIcon);
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		TextView usernameText = (TextView) view.findViewById(R.id.usernameText);

		// Final so that the click listener keeps this row's user; the listener is set again on
		// every bind, so a recycled view never keeps an earlier row's user.
		final LoginedUser user = userList.get(position);
		nameText.setText(user.getName());
		usernameText.setText(user.getUsername());
		// With no head icon URL the default picture is set directly; otherwise the same picture
		// serves as the placeholder while the URL loads.
		if (StringUtils.isEmpty(user.getHeadIcon())) {
			headIcon.setImageResource(R.drawable.img_photo01);
		} else {
			BitmapUtils.loadImg4Url(context, headIcon, user.getHeadIcon(), R.drawable.img_photo01);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonTwoBtnDialog(context, R.style.dialog, "确定切换到帐号:" + user.getName(), "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 按帐号id重新获取用户信息并登录
								LoginHelper.instance(context).doLoginAfter(user, true);
							}
						}, "取消", null).show();
			}
		});
		return view;
	}
}
