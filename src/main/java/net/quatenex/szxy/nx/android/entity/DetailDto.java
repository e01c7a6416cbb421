/*
 * Pairs a label with its value as one read-only display line; both are fixed by the constructor
 * and taken as given, null included.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * One labelled line of a user's extra information, for example "邮箱：" and the address.
 */
public class DetailDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public DetailDto(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
