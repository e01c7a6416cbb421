/*
 * Represents a friend request row in the friend_request table and converts it to ContentValues for
 * storage. The seven persisted fields match getAllColumns in order. fromName and fromEtohUser are
 * extra in-memory fields that neither method touches. isRead holds an int code rather than a
 * boolean.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import com.winupon.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class FriendRequest {
	public static final String TABLE_NAME = "friend_request";

	public static final String ID = "id";
	public static final String ACCOUNT_ID = "account_id";
	public static final String FROM_ACCOUNT_ID = "from_account_id";
	public static final String STATE = "state";
	public static final String VERITY_MESSAGE = "verify_message";
	public static final String CREATION_TIME = "creation_time";
	public static final String IS_READ = "is_read";
	
	/**
	 * These are the values stored in the is_read column, and a new object starts at 0, which
	 * equals UNREAD.
	 */
	public static final int READED = 1;
	public static final int UNREAD = 0;
	
	private String id;
	private String accountId;
	private String fromAccountId;
	/**
	 * Stored as a raw integer; this class defines no codes for it.
	 */
	private int state;
	private String verifyMessage;
	private Date creationTime;
	private int isRead;
	
	private String fromName;
	/**
	 * Holds the sender's full user record alongside the request, but it is never written to the
	 * table.
	 */
	private EtohUser fromEtohUser;
	
	public static String[] getAllColumns() {
		return new String[] {
				ID,
				ACCOUNT_ID, 
				FROM_ACCOUNT_ID, 
				STATE,
				VERITY_MESSAGE,
				CREATION_TIME,
				IS_READ
		};
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(ID, id);
		cv.put(ACCOUNT_ID, accountId);
		cv.put(FROM_ACCOUNT_ID, fromAccountId);
		cv.put(STATE, state);
		cv.put(VERITY_MESSAGE, verifyMessage);
		// Unlike EtohUser, no current-time fallback applies here, so creationTime goes to the
		// formatter exactly as set, even when it was never set.
		cv.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
		cv.put(IS_READ, isRead);
		
		return cv;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountId() {
		return accountId;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public EtohUser getFromEtohUser() {
		return fromEtohUser;
	}

	public void setFromEtohUser(EtohUser fromEtohUser) {
		this.fromEtohUser = fromEtohUser;
	}
	
	
	
	
}
