/*
 * A serializable school with an id, a name, a region id and an int section code, filled through
 * setters.
 */
package net.quatenex.szxy.nx.android.entity.openAccount;

import java.io.Serializable;

/**
 * A school found by region and name.
 */
public class School implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String regionId;
	/**
	 * A raw code; SchoolSection.valueOf(int) maps it to a constant and falls back to OTHER for
	 * codes it does not know.
	 */
	private int section;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
