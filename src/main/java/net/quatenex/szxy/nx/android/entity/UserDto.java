/*
 * Holds a user's account, school and class ids and names, a head icon reference and an int state,
 * as plain serializable fields with getters and setters. The fields are private, so subclasses
 * reach these values only through the accessors.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A user's account, school and class, and the state of a school change (1 done). LoginedUser
 * extends it with the rest of the signed-in user's data.
 */
public class UserDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountId;
	private String schoolId;
	private String schoolName;
	private String classId;
	private String className;
	private String headIcon;
	/**
	 * An int, so a user whose state was never set reads 0, which differs from the value 1 that
	 * marks a finished school change.
	 */
	private int state;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
