/*
 * Maps the two message destinations to codes 1 and 2, and valueOf(int) maps the codes back with a
 * switch.
 */
package net.quatenex.weixinserver.entity;

/**
 * 消息发往的类型：用户，群组
 */
public enum ToType {
	USER(1),
	GROUP(2);

	private int value;

	private ToType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown codes, 0 among them, give null.
	 */
	public static ToType valueOf(int value) {
		switch (value) {
			case 1:
				return USER;
			case 2:
				return GROUP;
			default:
				return null;
		}
	}
}
