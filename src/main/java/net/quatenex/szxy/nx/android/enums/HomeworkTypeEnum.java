/*
 * Gives each homework kind its int code, COMMON 0 and MULTI 1. The codes equal the ordinals today,
 * but getValue() keeps working if the constants are reordered.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * Kind of a homework message (the server's homeWorkType): a plain homework, or a multi-homework
 * that opens its own detail page.
 */
public enum HomeworkTypeEnum {
	COMMON(0), MULTI(1);

	private final int value;

	HomeworkTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
