/*
 * Three family-group states, each carrying an int code from 1 to 3. valueOf(int) turns a stored
 * code back into a constant, and toString gives a fixed display string for each state.
 */
package net.quatenex.szxy.nx.android.enums;

public enum FamilyGroupEnum {

	/**
	 * 已订购家庭网
	 */
	HASBEENORDER(1),
	
	/**
	 * 未订购家庭网
	 */
	HASNOTBEENORDER(2),
	
	/**
	 * 无法订购家庭组
	 */
	FAIL(3);
	
	private int value;
	
	FamilyGroupEnum(int value) {
		this.value = value;
	}
	
	/**
	 * This int overload sits beside the built-in valueOf(String) name lookup. Codes outside 1 to 3
	 * return null rather than throwing, so callers must null-check the result.
	 */
	public static FamilyGroupEnum valueOf(int value) {
		switch(value) {
		case 1:
			return HASBEENORDER;
		case 2:
			return HASNOTBEENORDER;
		case 3:
			return FAIL;
		default:
			return null;
		}
	}
	
	@Override
	public String toString() {
		switch(this) {
		case HASBEENORDER:
			return "\u5df2\u521b\u5efa\u5bb6\u5ead\u7f51";
		case HASNOTBEENORDER:
			return "\u672a\u521b\u5efa\u5bb6\u5ead\u7f51";
		case FAIL:
			return "\u65e0\u6cd5\u8ba2\u8d2d\u5bb6\u5ead\u7ec4";
		default:
			return null;
		}
	}

	public int getValue() {
		return value;
	}

}
