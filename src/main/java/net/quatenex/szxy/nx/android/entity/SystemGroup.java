/*
 * Links an account id to a group id with an int type code. The account id can be set only through
 * the full constructor; the no-arg constructor leaves null ids and type 0, and only groupId and
 * type have setters.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A group the server made for an account (a class group), kept in system_group.
 */
public class SystemGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountId;
	private String groupId;
	private int type;

	public SystemGroup() {
	}

	public SystemGroup(String accountId, String groupId, int type) {
		this.accountId = accountId;
		this.groupId = groupId;
		this.type = type;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
