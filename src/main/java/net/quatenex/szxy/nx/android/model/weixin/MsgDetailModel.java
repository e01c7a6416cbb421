/*
 * Serves as a process-wide facade over MsgDetailDaoAdapter for per-person message details: each
 * call builds a fresh adapter and forwards its arguments unchanged, returning the adapter's list
 * or nothing.
 */
package net.quatenex.szxy.nx.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgDetail;

/**
 * 一个到人的信息表
 * 
 */
public class MsgDetailModel {
	
	/**
	 * Created eagerly when the class loads, and every caller of instance gets this same object.
	 */
	private static final MsgDetailModel instance = new MsgDetailModel();

	private Context context;

	private MsgDetailModel() {
	}

	public static MsgDetailModel instance(final Context context) {
		// A call with a different Context replaces the stored one, so the last caller's Context is
		// held for everyone.
		if (instance.context != context) {
			instance.context = context;
		}

		return instance;
	}

	/**
	 * lastId and page go straight to the adapter, which decides how they select rows for
	 * currentUserId.
	 */
	public List<MsgDetail> getMsgDetails(String lastId, int page, String currentUserId) {
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
		return msgDetailDaoAdapter.getMsgDetails(lastId, page, currentUserId);
	}
	
	public void removeMsgsByToIdAndAccountId(String toId,int toType,String accountId){
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
		msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(toId, toType, accountId);
	}
	
	public void removeAllMsgDetailByAccountId(String accountId){
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();		
		msgDetailDaoAdapter.removeAllMsgDetailByAccountId(accountId);
	}

	public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
		return msgDetailDaoAdapter.getMsgDetailsByAccountId(accountId);
	}

}
