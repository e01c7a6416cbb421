/*
 * One student's sign-in row: account id, class id, name, head icon reference and an int status
 * code, with plain getters and setters. The status is kept as a raw int, so any value can be
 * stored, and an object whose status was never set reads 0.
 */
package net.quatenex.szxy.nx.android.entity.extend;

import java.io.Serializable;

/**
 * A student's sign-in state in the class (see SignStateType).
 */
public class ElecSignState implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountId;
	private String classId;
	private String name;
	private String headIcon;
	private int status;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
