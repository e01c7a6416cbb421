/*
 * A serializable city with an id, a name and a list of County objects. The list can be set but has
 * no getter in this class, and it stays null until setCountyList is called.
 */
package net.quatenex.szxy.nx.android.entity.openAccount;

import java.io.Serializable;
import java.util.List;

/**
 * A city region with its counties.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<County> countyList;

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

	public void setCountyList(List<County> countyList) {
		this.countyList = countyList;
	}
}
