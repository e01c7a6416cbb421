/*
 * Records one banner tap as a plain bean with an id, user id, platform type, module name and
 * creation time. Each field has a getter and setter and nothing is filled in automatically, so the
 * creator must set id and creationTime before the record is kept.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One tap on a banner, kept in mp_banner_mining until it is uploaded.
 */
public class MpBannerMining implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	/**
	 * An int code with no range check; it reads 0 until set.
	 */
	private int platformType;
	private String moduleName;
	private Date creationTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
