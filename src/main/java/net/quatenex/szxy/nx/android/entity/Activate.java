/*
 * Carries one activation request as the review screens list it; every field is kept as text,
 * including the state code and submit time.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A new user's activation request waiting for the class teacher's review (state "0" waiting,
 * "1" passed).
 */
public class Activate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String keyId;
	private String accountId;
	private String studentName;
	private String classId;
	private String className;
	private String gradeName;
	/**
	 * Held as a string, so callers must compare with "0" or "1", not with numbers.
	 */
	private String state;
	/**
	 * The field and its accessors are spelled sumbit; code using them must keep that spelling.
	 */
	private String sumbitTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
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

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSumbitTime() {
		return sumbitTime;
	}

	public void setSumbitTime(String sumbitTime) {
		this.sumbitTime = sumbitTime;
	}
}
