/*
 * Serves as a singleton facade over one MsgListDaoAdapter for an account's conversation list:
 * lookups and deletions by account id or by the (toId, toType, accountId) triple all go to that
 * shared adapter.
 */
package net.quatenex.szxy.nx.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgList;

public class MsgListModel {

	private static final MsgListModel instance = new MsgListModel();

	private Context context;

	/**
	 * One adapter, created with the singleton, serves every call.
	 */
	MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

	private MsgListModel() {
	}

	public static MsgListModel instance(final Context context) {
		if (instance.context != context) {
			instance.context = context;
		}

		return instance;
	}

	public void removeMsgListIfExists(String toId, int toType, String accountId) {
		msgListDaoAdapter.removeMsgListIfExists(toId, toType, accountId);
	}

	/**
	 * 查出用户跟联系人的记录
	 */
	public List<MsgList> getMsgLists(String accountId) {
		return msgListDaoAdapter.getMsgLists(accountId);
	}

	public void removeAllMsgListByAcccountId(String accountId) {
		msgListDaoAdapter.removeAllMsgListByAcccountId(accountId);
	}

	public void removeAllMsgList(List<MsgList> msgLists) {
		// Deletes entry by entry using each item's own triple; an empty list does nothing, and a
		// null list throws NullPointerException in the loop.
		for (MsgList msgList : msgLists) {
			msgListDaoAdapter.removeMsgListIfExists(msgList.getToId(), msgList.getToType(), msgList.getAccountId());
		}
	}
}
