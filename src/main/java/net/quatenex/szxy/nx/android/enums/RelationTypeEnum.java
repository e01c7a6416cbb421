/*
 * Pairs each relation with an int code and a label from toString(). The codes run 1 to 4, then 99,
 * so map them by getValue(), not by ordinal().
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * A family member's relation to the student, as the family network invitation offers it.
 */
public enum RelationTypeEnum {
	FATHER(1, "爸爸"), MOTHER(2, "妈妈"), GRANDPARENT(3, "祖辈"), BROTHER_OR_SISTER(4, "兄弟姐妹"), OTHER(99, "其他");

	private final int value;
	private final String name;

	RelationTypeEnum(int value, String name) {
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
