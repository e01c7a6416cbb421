/*
 * Maps each target to an int code, TOPERSONAL 0 and TOCLASS 1, read through getValue().
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * Whom a homework is sent to: chosen students, or whole classes.
 */
public enum HomeworkSendTypeEnum {
	TOPERSONAL(0), TOCLASS(1);

	private final int value;

	HomeworkSendTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
