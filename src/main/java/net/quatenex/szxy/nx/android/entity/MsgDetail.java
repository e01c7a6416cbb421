/*
 * Serializable chat message that maps to one row of the msg_detail table through toContentValues
 * and getAllColumns, which list the same fourteen columns in the same order. Booleans are stored
 * as 1 or 0, and receiveTime is formatted by DateUtils.date2String. extJson, extJsonLength and
 * contentObj travel with the object but are never written to the table. Equality and hashing use
 * only the message id, so copies of one message with different flags or content compare equal.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import com.winupon.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgDetail implements Serializable {
	private static final long serialVersionUID = 5141426597400905296L;

	public static final String TABLE_NAME = "msg_detail";

	public static final String ID = "id";
	public static final String ACCOUNT_ID = "account_id";
	public static final String FROM_ACCOUNT_ID = "from_account_id";
	public static final String TO_TYPE = "to_type";// 消息发往的类型：好友，群组
	public static final String TO_ID = "to_id";
	public static final String IS_OUT = "is_out";
	public static final String MSG_TYPE = "msg_type";
	public static final String CONTENT = "content";
	public static final String RECEIVE_TIME = "receive_time";
	public static final String IS_READED = "is_readed";
	public static final String IS_SENT = "is_sent";
	public static final String FILE_NAME = "file_name";
	public static final String IS_SENDING = "is_sending";
	public static final String IS_ATMSG = "is_atmsg";// 消息是否有被AT标志

	private String id;
	private String accountId;
	private String fromAccountId;
	private boolean isSent;

	private int toType;
	private String toId;

	private boolean isOut;
	private int msgType;
	private String content;
	private Date receiveTime;
	private boolean isReaded;

	private String fileName;

	private boolean isAtmsg;

	/**
	 * extJson and extJsonLength are reachable only through their accessors, since no constructor
	 * sets them and toContentValues leaves them out.
	 */
	private String extJson;
	private int extJsonLength;

	/**
	 * Written to its own is_sending column, separate from isSent, and the twelve-argument
	 * constructor leaves it false.
	 */
	private boolean isSending;

	private Object contentObj;// 不存入表

	public MsgDetail() {
	}

	/**
	 * Sets every persisted field except isSending and isAtmsg, which stay false.
	 */
	public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut,
			int msgType, String content, Date receiveTime, boolean isReaded, boolean isSent, String fileName) {
		super();
		this.id = id;
		this.accountId = accountId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.toId = toId;
		this.isOut = isOut;
		this.msgType = msgType;
		this.content = content;
		this.receiveTime = receiveTime;
		this.isReaded = isReaded;
		this.isSent = isSent;
		this.fileName = fileName;
	}

	/**
	 * Does the same as the previous constructor plus the sending flag. isAtmsg still starts false
	 * and is set only through setAtmsg.
	 */
	public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut,
			int msgType, String content, Date receiveTime, boolean isReaded, boolean isSent, String fileName,
			boolean isSending) {
		super();
		this.id = id;
		this.accountId = accountId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.toId = toId;
		this.isOut = isOut;
		this.msgType = msgType;
		this.content = content;
		this.receiveTime = receiveTime;
		this.isReaded = isReaded;
		this.isSent = isSent;
		this.fileName = fileName;
		this.isSending = isSending;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(ID, id);
		cv.put(ACCOUNT_ID, accountId);
		cv.put(FROM_ACCOUNT_ID, fromAccountId);
		cv.put(TO_TYPE, toType);
		cv.put(TO_ID, toId);
		cv.put(IS_OUT, isOut ? 1 : 0);
		cv.put(MSG_TYPE, msgType);
		cv.put(CONTENT, content);
		// Uses date2String rather than the per-second variant that the user and friend-request
		// entities use, and no default is substituted when receiveTime is null.
		cv.put(RECEIVE_TIME, DateUtils.date2String(receiveTime));
		cv.put(IS_READED, isReaded ? 1 : 0);
		cv.put(IS_SENT, isSent ? 1 : 0);
		cv.put(FILE_NAME, fileName);
		cv.put(IS_SENDING, isSending ? 1 : 0);
		// The at-mention flag is persisted here even though no constructor sets it.
		cv.put(IS_ATMSG, isAtmsg ? 1 : 0);

		return cv;
	}

	public static String[] getAllColumns() {
		return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE, CONTENT, RECEIVE_TIME,
				IS_READED, IS_SENT, FILE_NAME, IS_SENDING, IS_ATMSG };
	}

	/**
	 * The hash depends on id alone, consistent with equals, and a null id hashes to 31 because 31
	 * * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two messages are equal only when they are of exactly the same class and their ids are both
	 * null or equal strings; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MsgDetail other = (MsgDetail) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public int getToType() {
		return toType;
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

	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The value is untyped, so callers must know what was stored in order to cast it back.
	 */
	public Object getContentObj() {
		return contentObj;
	}

	public void setContentObj(Object contentObj) {
		this.contentObj = contentObj;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	public int getExtJsonLength() {
		return extJsonLength;
	}

	public void setExtJsonLength(int extJsonLength) {
		this.extJsonLength = extJsonLength;
	}

	public boolean isAtmsg() {
		return isAtmsg;
	}

	public void setAtmsg(boolean isAtmsg) {
		this.isAtmsg = isAtmsg;
	}

}
