/*
 * Maps numeric sign-in state codes to enum constants and to Chinese display labels. valueOf and
 * valueOfStr decode codes 1 to 3, and every other number becomes UNKNOW.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 签到状态表示类型
 */
public enum SignStateType {
	NORMAL(1),		// 正常
	LEAVE(2),		// 请假
	ABSENT(3),		// 缺席
	UNKNOW(-1);     // 未知

	private int value;
	
	public static SignStateType valueOf(int signStateType){
		switch (signStateType) {
		case 1:
			return NORMAL;
		case 2:
			return LEAVE;
		case 3:
			return ABSENT;
		default:
			return UNKNOW;
		}
	}
	
	public static SignStateType valueOfStr(String signStateType){
		// parseInt throws NumberFormatException on null or non-numeric text instead of returning
		// UNKNOW.
		int signStateTypeInt = Integer.parseInt(signStateType);
		return valueOf(signStateTypeInt);
	}
	
	private SignStateType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public String getDescription(){
		return this.toString();
	}
	
	@Override
	public String toString() {
		String result = "未知";
		switch (this.value) {
			case 1:
				result = "正常";
				break;
			case 2:
				result = "请假";
				break;
			case 3:
				result = "缺席";
				break;
			default:
				result = "未知";
		}
		return result;
	}
}
