/*
 * Carries a task's outcome: the constructors always set the success flag and message, plus up to
 * zero, one or two optional values. Each longer constructor chains to the shorter one, so values
 * it is not given stay null, and nothing can be changed after construction.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * Outcome of an AbstractTask: a success flag, a message and up to two values.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private Object object;
	private Object object2;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public Result(boolean success, String message, Object object) {
		this(success, message);
		this.object = object;
	}

	public Result(boolean success, String message, Object object, Object object2) {
		this(success, message, object);
		this.object2 = object2;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Both values are untyped, so callers must cast to whatever the producing task stored.
	 */
	public Object getObject() {
		return object;
	}

	public Object getObject2() {
		return object2;
	}
}
