/*
 * Holds one user's profile fields, with getSexStr turning the numeric sex code into its display
 * label through SexEnum. Being Serializable, an Account can be written and read whole through Java
 * serialization.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.nx.android.enums.SexEnum;

/**
 * A user's account profile as the profile and user detail pages show it.
 */
public class Account implements Serializable {
	/**
	 * Kept fixed so serialized Accounts still read after compatible field changes; changing it
	 * makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String accountId;
	private String username;
	private String password;
	private String name;
	private String realName;
	private String nickname;
	private String numberId;
	/**
	 * A sex that was never set stays 0, which is neither 1 nor 2.
	 */
	private int sex;
	private String phone;
	private String email;
	private String qq;
	private String msn;
	private String homepage;
	private String photoUrl;
	private String unitname;

	/**
	 * The Chinese label of the sex code: 男 for 1, 女 for 2, 未知 for any other code.
	 */
	public String getSexStr() {
		// The lookup runs on every call, so the label always follows the current sex value.
		return SexEnum.valueOf(sex).getDescription();
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNumberId(String numberId) {
		this.numberId = numberId;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
}
