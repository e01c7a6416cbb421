package net.quatenex.szxy.nx.android.adapter.frame;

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
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgList4SystemGroup;
import net.quatenex.szxy.nx.android.helper.ShareHelper;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

/**
 * 班级群聊列表：每行一个班级群组，显示名称、最后一条消息、时间和未读数。
 * 有分享图片时点击询问后把图片发到该群，否则进入该群的聊天界面。
 */
public class CommChatListAdapter extends BaseAdapter {

	private final Activity context;
	private List<MsgList4SystemGroup> systemGroupList;
	private final LoginedUser loginedUser;
	private final String shareImageUrl;

	public CommChatListAdapter(Activity context, List<MsgList4SystemGroup> systemGroupList, LoginedUser loginedUser,
			String shareImageUrl) {
		this.context = context;
		this.systemGroupList = systemGroupList;
		this.loginedUser = loginedUser;
		this.shareImageUrl = shareImageUrl;
	}

	@Override
	public int getCount() {
		return systemGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return systemGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.comm_chat_list_item, null);
		}
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		TextView lastMsgText = (TextView) view.findViewById(R.id.lastMsgText);
		TextView timeText = (TextView) view.findViewById(R.id.timeText);
		TextView unreadNumText = (TextView) view.findViewById(R.id.unreadNumText);

		final MsgList4SystemGroup msgList = systemGroupList.get(position);
		nameText.setText(msgList.getName());
		lastMsgText.setText(msgList.getLastMsg());
		timeText.setText(DateUtils.getChatDateString(msgList.getModifyTime()));
		if (msgList.getUnreadedNum() > 0) {
			unreadNumText.setVisibility(View.VISIBLE);
			unreadNumText.setText(msgList.getUnreadedNum() > 99 ? "99+" : String.valueOf(msgList.getUnreadedNum()));
		} else {
			unreadNumText.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareImageUrl != null) {
					// 分享图片到班级群
					new CommonTwoBtnDialog(context, R.style.dialog, "确定分享给:" + msgList.getName(), "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new ShareHelper(context).shareImageToClassGroup(loginedUser, shareImageUrl, msgList);
								}
							}, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra(ChatActivity.PARAM_TO_TYPE, msgList.getToType());
					intent.putExtra(ChatActivity.PARAM_TO_ID, msgList.getToId());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			}
		});
		return view;
	}

	public void notifyDataSetChanged(List<MsgList4SystemGroup> systemGroupList) {
		this.systemGroupList = systemGroupList;
		super.notifyDataSetChanged();
	}
}
