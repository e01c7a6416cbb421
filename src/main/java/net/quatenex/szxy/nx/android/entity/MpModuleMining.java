/*
 * Records one module use: who used it (user id, username, school id, phone, owner type), on which
 * platform, which module (name and module id) and when. Every field has a getter and setter, none
 * is derived or checked, and the implicit constructor sets nothing, so id and creationTime stay
 * null until set.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One use of a module, kept in mp_module_mining until it is uploaded.
 */
public class MpModuleMining implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String username;
	private String schoolId;
	private String phone;
	/**
	 * ownerType and platformType are int codes that read 0 until set, which cannot be told apart
	 * from a real code of 0.
	 */
	private int ownerType;
	private int platformType;
	private String name;
	private String moduleId;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
