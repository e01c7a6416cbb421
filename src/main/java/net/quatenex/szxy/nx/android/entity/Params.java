/*
 * Bundles an object with an optional text message as the single argument a task receives; both are
 * read back through getters, and only the object can be replaced after construction.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * Argument of an AbstractTask: an object (usually the logged-in user) and an optional message
 * (an id or other text).
 */
public class Params implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;
	private Object object;

	/**
	 * Leaves both message and object null.
	 */
	public Params() {
	}

	/**
	 * message stays null here, so readers of getMessage() must allow for null.
	 */
	public Params(Object object) {
		this.object = object;
	}

	public Params(String message, Object object) {
		this.message = message;
		this.object = object;
	}

	public String getMessage() {
		return message;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
