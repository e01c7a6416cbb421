/*
 * Maps one friend relation row of the friend table: an account id, the friend's account id and a
 * friend hash, all strings. toContentValues writes exactly the three columns listed by
 * getAllColumns, in the same order, and unset fields go in as null values.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

public class Friend {
	public static final String TABLE_NAME = "friend";
	public static final String ACCOUNT_ID = "account_id";
	public static final String FRIEND_ACCOUNT_ID = "friend_account_id";
	public static final String FRIEND_HASH = "friend_hash";
	
	private String accountId;
	private String friendAccountId;
	private String friendHash;
	
	/**
	 * Returns a new array on every call.
	 */
	public static String[] getAllColumns() {
		return new String[] {
				ACCOUNT_ID, 
				FRIEND_ACCOUNT_ID, 
				FRIEND_HASH 
		};
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(ACCOUNT_ID, accountId);
		cv.put(FRIEND_ACCOUNT_ID, friendAccountId);
		cv.put(FRIEND_HASH, friendHash);
		
		return cv;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getFriendAccountId() {
		return friendAccountId;
	}

	public void setFriendAccountId(String friendAccountId) {
		this.friendAccountId = friendAccountId;
	}

	public String getFriendHash() {
		return friendHash;
	}

	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}
	
	
}
