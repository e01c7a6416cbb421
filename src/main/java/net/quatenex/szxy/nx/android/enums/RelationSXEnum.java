/*
 * Pairs each relation with an int code and a label returned by toString(). The codes are 1 to 6,
 * then 99 for OTHER, so they are not contiguous and ordinal() does not equal the code.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * The parent's relation to the student offered when opening or activating an account, in display
 * order.
 */
public enum RelationSXEnum {
	FATHER(1, "爸爸"), MOTHER(2, "妈妈"), GRANDFATHER(3, "爷爷"), GRANDMOTHER(4, "奶奶"), MATERNAL_GRANDFATHER(5, "外公"),
	MATERNAL_GRANDMOTHER(6, "外婆"), OTHER(99, "其他");

	private final int value;
	private final String name;

	RelationSXEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
