/*
 * Pairs two user roles with their integer codes. There is no lookup from a code back to a role.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户身份，取值同 UserType
 */
public enum OwnerType {
	TEACHER(2),
	PARENT(3);

	private int value;

	private OwnerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
