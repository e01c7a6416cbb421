/*
 * Lists message modules. For each module, getView finds the module's message type, takes the first
 * message of that type from the latest-message list, and looks up the unread count under that
 * type's value as a string. Clicks go to an EtohListViewItemClickListener together with the row
 * view. The second constructor adds the unread map and takes the user from saved config; with the
 * first constructor no counts are shown.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;

/**
 * 消息模块列表：每行一个模块，显示图标、名称、该类消息的最新一条和未读数，点击进入该模块。
 */
public class ContentAreaAdapter extends BaseAdapter {

	private final Activity context;
	private List<EtohShowModule> modules;
	private List<MessageDto> latestMsgList;
	// 未读个数，键为消息类型值；没有时不显示
	private Map<String, Integer> msgUnreadCount;
	private final EtohListViewItemClickListener itemClickListener;

	public ContentAreaAdapter(Activity context, List<EtohShowModule> modules, List<MessageDto> latestMsgList,
			LoginedUser loginedUser) {
		this.context = context;
		this.modules = modules;
		this.latestMsgList = latestMsgList;
		// The listener is built once per adapter with the user given here, so a later user change
		// needs a new adapter.
		this.itemClickListener = new EtohListViewItemClickListener(context, loginedUser);
	}

	public ContentAreaAdapter(Activity context, List<EtohShowModule> modules, List<MessageDto> latestMsgList,
			Map<String, Integer> msgUnreadCount) {
		// Uses the last saved login as the user, then adds the unread map that the first
		// constructor leaves null.
		this(context, modules, latestMsgList, ApplicationConfigHelper.getLastLoginedUserInfo(context));
		this.msgUnreadCount = msgUnreadCount;
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.content_area_item, null);
		}
		ImageView moduleIcon = (ImageView) view.findViewById(R.id.moduleIcon);
		TextView moduleName = (TextView) view.findViewById(R.id.moduleName);
		TextView latestMsgText = (TextView) view.findViewById(R.id.latestMsgText);
		TextView latestTimeText = (TextView) view.findViewById(R.id.latestTimeText);
		TextView unreadNumText = (TextView) view.findViewById(R.id.unreadNumText);

		EtohShowModule module = modules.get(position);
		// EtohListViewItemClickListener reads the module from the tag.
		view.setTag(module);
		moduleIcon.setImageResource(module.getAppItemImageRes());
		moduleName.setText(module.getAppItemText());

		// getMsgType gives ALL for modules without their own type, so such a row shows the first
		// message whose type equals ALL's value, if there is one.
		int msgType = getMsgType(module.getAppItemModuleType());
		MessageDto latestMsg = null;
		if (latestMsgList != null) {
			for (MessageDto messageDto : latestMsgList) {
				// The first match wins, so the order of latestMsgList decides which message counts
				// as the latest.
				if (messageDto.getMsgType() == msgType) {
					latestMsg = messageDto;
					break;
				}
			}
		}
		if (latestMsg != null) {
			latestMsgText.setText(latestMsg.getRealContent());
			latestTimeText.setText(FriendlyTimeUtils.friendlyTimeForMsg(latestMsg.getSendTime()));
		} else {
			latestMsgText.setText("暂无消息");
			latestTimeText.setText("");
		}

		// Keys are the type value as text, so a type value of 2 looks up "2"; an Integer key would
		// never match.
		Integer unread = msgUnreadCount == null ? null : msgUnreadCount.get(String.valueOf(msgType));
		if (unread != null && unread > 0) {
			unreadNumText.setVisibility(View.VISIBLE);
			// Example: 5 shows "5" and 120 shows "99+"; 0, a negative count or a missing entry
			// hides the badge.
			unreadNumText.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			unreadNumText.setVisibility(View.GONE);
		}

		// Set on every bind so that a recycled view's listener uses this row's position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets a null parent and position as the id; it reads the module from
				// the tag set above.
				itemClickListener.onItemClick(null, v, position, position);
			}
		});
		return view;
	}

	/**
	 * 模块对应的消息类型，与进入模块时带的 etoh.msg.type 一致；没有对应类型时为 ALL
	 */
	private static int getMsgType(ModuleType moduleType) {
		// Each branch compares one constant, so the order of the branches does not change the
		// result.
		if (moduleType == ModuleType.MODULE_NOTICE) {
			return MessageType.NOTICE.getValue();
		} else if (moduleType == ModuleType.MODULE_HOMEWORK) {
			return MessageType.HOMEWORK.getValue();
		} else if (moduleType == ModuleType.MODULE_ACHIEVEMENT) {
			return MessageType.EXAM.getValue();
		} else if (moduleType == ModuleType.MODULE_TSLY) {
			return MessageType.TEACHERMESSAGE.getValue();
		} else if (moduleType == ModuleType.MODULE_RCBX) {
			return MessageType.TOPARENTMESSAGE.getValue();
		} else if (moduleType == ModuleType.MODULE_JZHF) {
			return MessageType.PARENTREPLY.getValue();
		}
		return MessageType.ALL.getValue();
	}

	public void notifyDataSetChanged(List<EtohShowModule> modules, List<MessageDto> latestMsgList) {
		// Both lists are replaced but the unread map is kept, so the badges keep the counts given
		// at construction.
		this.modules = modules;
		this.latestMsgList = latestMsgList;
		super.notifyDataSetChanged();
	}
}
