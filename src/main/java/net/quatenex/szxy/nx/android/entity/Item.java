/*
 * Holds a fixed key and display text set once by the constructor; neither has a setter, so an
 * entry is replaced rather than edited.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A key and its display text, for pick lists.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public Item(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
