/*
 * A serializable pair of id and text content for one template, with plain getters and setters and
 * no checks; both start null.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A message template (class notice or daily performance).
 */
public class Template implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
