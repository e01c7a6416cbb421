/*
 * One object serves both directions of a login. The form fills username, password and verify code
 * before the request, while name and head icon describe an account that comes back; websiteConfig
 * travels with it either way.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * What a user types on the login page, with the edition's website configuration, and the
 * accounts a login returns.
 */
public class LoginUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String verifyCode;
	private String name;
	/**
	 * Written through setHeadIcon only; this class has no getter for it.
	 */
	private String headIcon;
	/**
	 * Held by reference; the setter stores the given object without copying it.
	 */
	private WebsiteConfig websiteConfig;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}
}
