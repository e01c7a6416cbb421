// Replacement for the bigapple framework's task Result, written from this app's callers.
package com.winupon.andframe.bigapple.asynctask.helper;

/**
 * Outcome of an AbstractTask: a success flag, a message and an optional value.
 */
public class Result<T> {
	private final boolean success;
	private final String message;
	private final T value;

	public Result(boolean success, String message) {
		this(success, message, null);
	}

	public Result(boolean success, String message, T value) {
		this.success = success;
		this.message = message;
		this.value = value;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getValue() {
		return value;
	}
}
