/*
 * Lists message kinds with the integer codes used on the wire. valueOf(int) maps a code back by
 * scanning values() and is an overload beside the enum's own valueOf(String).
 */
package net.quatenex.weixinserver.entity;

/**
 * 消息类型
 */
public enum MsgType {
	TEXT(1),
	IMAGE(2),
	VOICE(3),
	VIDEO(4),
	FILE(5),
	HOMEWORK(6),
	SHAREDHOMEWORK(7),
	OPENMUZZLE(8),
	CLOSEMUZZLE(9);

	private int value;

	private MsgType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown codes give null.
	 */
	public static MsgType valueOf(int value) {
		for (MsgType msgType : values()) {
			if (msgType.value == value) {
				return msgType;
			}
		}
		return null;
	}
}
