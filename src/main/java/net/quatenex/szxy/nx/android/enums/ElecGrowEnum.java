/*
 * Maps each kind to a fixed int code from 1 to 3, read through getValue().
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * Kind of a growth record: text, picture or video.
 */
public enum ElecGrowEnum {
	TEXT(1), IAMGE(2), VIDEO(3);

	private final int value;

	ElecGrowEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
