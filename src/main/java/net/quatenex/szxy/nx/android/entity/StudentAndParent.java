/*
 * Holds one student's account id, name and head icon reference as serializable fields with getters
 * and setters; all three start null, are set one by one and are never checked.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A student of the signed-in parent.
 */
public class StudentAndParent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountId;
	private String name;
	private String headIcon;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
