/*
 * Carries the result of an open-account login: account id, name, head image URL, open id, phone,
 * two int flags and a list of LoginedUser entries. It has no logic, and every value is set and
 * read through plain getters and setters.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

public class OpenLoginUser implements Serializable {
	private static final long serialVersionUID = -2943812851099184849L;
	/**
	 * The fields have package access, so classes in this package can reach them without the
	 * accessors.
	 */
	String accountId;
	String wxName;
	String headUrl;
	String wxOpenId;
	/**
	 * Both flags are ints rather than booleans, and their values are read by code outside this
	 * class.
	 */
	int needVerifyPhone;
	int needApply;
	/**
	 * The list is stored and returned by reference and stays null until it is set.
	 */
	List<LoginedUser> loginedUserList;
	String phone;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getWxName() {
		return wxName;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public int getNeedVerifyPhone() {
		return needVerifyPhone;
	}

	public void setNeedVerifyPhone(int needVerifyPhone) {
		this.needVerifyPhone = needVerifyPhone;
	}

	public int getNeedApply() {
		return needApply;
	}

	public void setNeedApply(int needApply) {
		this.needApply = needApply;
	}

	public List<LoginedUser> getLoginedUserList() {
		return loginedUserList;
	}

	public void setLoginedUserList(List<LoginedUser> loginedUserList) {
		this.loginedUserList = loginedUserList;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
