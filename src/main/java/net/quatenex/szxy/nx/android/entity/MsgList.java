/*
 * Holds one entry of the message list, keyed by account, target id and target type, and maps it to
 * rows of the msg_list table. toContentValues writes the five stored fields, and getAllColumns
 * names the same five columns for queries. Name, message type, last message, unread count and the
 * at flag live only in memory for the list view and are never written by toContentValues.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import com.winupon.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class MsgList {

	/**
	 * Table and column names, used both as keys in toContentValues and as the query projection in
	 * getAllColumns.
	 */
	public final static String TABLE_NAME = "msg_list";
	
	public final static String TO_ID = "to_id";
	public final static String TO_TYPE = "to_type";
	public final static String ACCOUNT_ID = "account_id";
	public final static String MODIFY_TIME = "modify_time";
	public final static String CONTACT_MODIFY_TIME = "contact_modify_time";
	
	private String accountId;
	private int toType;
	private String toId;
	private Date modifyTime;
	private Date contactModifyTime;
	
	/**
	 * 以下字段为非数据库字段， 便于列表使用<br>
	 * 昵称
	 */
	private String name;
	/**
	 * 消息类型
	 */
	private int msgType;
	/**
	 * 最后一条消息
	 */
	private String lastMsg;
	/**
	 * 	未读消息数
	 */
	private int unreadedNum;
	/**是否@了我**/
	private boolean isAtmsg;
	
	public MsgList(){}
	
	/**
	 * Both times stay null here, so writing this object straight away stamps both time columns
	 * with the moment of writing.
	 */
	public MsgList(String toId, int toType,String accountId){
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
	}
	
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();

		values.put(TO_ID, toId);
		values.put(TO_TYPE, toType);
		values.put(ACCOUNT_ID, accountId);
		// A null time is replaced by the current time, and both times are stored as strings to the
		// second, so any sub-second detail is lost.
		values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
		values.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));
		
		return values;
	}
	
	public static String[] getAllColumns(){
		// The column order here differs from the order in toContentValues, so code that reads a
		// cursor by index must follow this order.
		return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
	}
	
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getToType() {
		return toType;
	}
	
	public int getUnreadedNum() {
		return unreadedNum;
	}

	public void setUnreadedNum(int unreadedNum) {
		this.unreadedNum = unreadedNum;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getContactModifyTime() {
		return contactModifyTime;
	}

	public void setContactModifyTime(Date contactModifyTime) {
		this.contactModifyTime = contactModifyTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isAtmsg() {
		return isAtmsg;
	}

	public void setAtmsg(boolean isAtmsg) {
		this.isAtmsg = isAtmsg;
	}
	
}
