/*
 * A serializable county with an id and a name; the id can be set but has no getter in this class.
 */
package net.quatenex.szxy.nx.android.entity.openAccount;

import java.io.Serializable;

/**
 * A county region.
 */
public class County implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
