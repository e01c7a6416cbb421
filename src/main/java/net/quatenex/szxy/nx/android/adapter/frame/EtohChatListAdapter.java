package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 * 会话列表：每行一个单聊或群聊，显示头像、名称、最后一条消息、时间和未读数。
 * 点击进入聊天界面，长按交给 DelMshListener 删除。
 */
public class EtohChatListAdapter extends BaseAdapter {

	private final Activity context;
	private List<MsgList> msgLists;
	private final DelMshListener delMshListener;
	private final EtohUserDaoAdapter etohUserDaoAdapter;

	public EtohChatListAdapter(Activity context, List<MsgList> msgLists, DelMshListener delMshListener,
			LoginedUser loginedUser, EtohUserDaoAdapter etohUserDaoAdapter) {
		this.context = context;
		this.msgLists = msgLists;
		this.delMshListener = delMshListener;
		this.etohUserDaoAdapter = etohUserDaoAdapter;
	}

	@Override
	public int getCount() {
		return msgLists.size();
	}

	@Override
	public Object getItem(int position) {
		return msgLists.get(position);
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
		ImageView headIcon = (ImageView) view.findViewById(R.id.headIcon);
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		TextView lastMsgText = (TextView) view.findViewById(R.id.lastMsgText);
		TextView timeText = (TextView) view.findViewById(R.id.timeText);
		TextView unreadNumText = (TextView) view.findViewById(R.id.unreadNumText);

		final MsgList msgList = msgLists.get(position);
		nameText.setText(msgList.getName());
		lastMsgText.setText(msgList.isAtmsg() ? "[有人@我]" + msgList.getLastMsg() : msgList.getLastMsg());
		timeText.setText(DateUtils.getChatDateString(msgList.getModifyTime()));
		if (msgList.getUnreadedNum() > 0) {
			unreadNumText.setVisibility(View.VISIBLE);
			unreadNumText.setText(msgList.getUnreadedNum() > 99 ? "99+" : String.valueOf(msgList.getUnreadedNum()));
		} else {
			unreadNumText.setVisibility(View.GONE);
		}

		// 单聊显示对方头像，群聊和没有头像的用默认头像
		headIcon.setImageResource(R.drawable.photo_default_imassgelist);
		if (msgList.getToType() == ToType.USER.getValue()) {
			Map<String, EtohUser> userMap = etohUserDaoAdapter.getEtohUsers(msgList.getToId());
			EtohUser user = userMap.get(msgList.getToId());
			if (user != null && !StringUtils.isEmpty(user.getHeadIconUrl())) {
				BitmapUtils.loadImg4Url(context, headIcon, user.getHeadIconUrl(), R.drawable.photo_default_imassgelist);
			}
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChatActivity.class);
				intent.putExtra(ChatActivity.PARAM_TO_TYPE, msgList.getToType());
				intent.putExtra(ChatActivity.PARAM_TO_ID, msgList.getToId());
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				delMshListener.deleteMsg(msgList);
				return true;
			}
		});
		return view;
	}

	public void notifyDataSetChanged(List<MsgList> msgLists) {
		this.msgLists = msgLists;
		super.notifyDataSetChanged();
	}

	/**
	 * 删除会话
	 */
	public interface DelMshListener {
		void deleteMsg(MsgList msgList);
	}
}
