/*
 * Represents one membership pair of a message group id and an account id in the msg_group_member
 * table. The two-argument constructor fills both fields, and toContentValues writes exactly the
 * two columns that getAllColumns returns, in the same order. The no-argument constructor leaves
 * both fields null until they are set.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

public class MsgGroupMember {
	public static final String TABLE_NAME = "msg_group_member";

	public static final String GROUP_ID = "group_id";
	public static final String ACCOUNT_ID = "account_id";

	private String groupId;
	private String accountId;

	public MsgGroupMember() {
		super();
	}
	
	public MsgGroupMember(String groupId, String accountId) {
		super();
		this.groupId = groupId;
		this.accountId = accountId;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(GROUP_ID, groupId);
		cv.put(ACCOUNT_ID, accountId);

		return cv;
	}

	public static String[] getAllColumns() {
		return new String[] { GROUP_ID, ACCOUNT_ID };
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
