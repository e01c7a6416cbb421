/*
 * Maps grades 1–3 to constants and labels, with 0 for not yet graded.
 */
package net.quatenex.szxy.nx.android.enums;

public enum DegreeEnum {
	// 优秀、良好、继续努力、未评
	EXCELLENT(1), GOOD(2), BAD(3),UNKNOW(0);
	private int value;
	DegreeEnum(int v) {
		value = v;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Any code other than 1–3, including 0 and negatives, decodes as UNKNOW, which is labelled
	 * "未评".
	 */
	public static DegreeEnum valueOf(int v) {
		switch (v) {
		case 1:
			return EXCELLENT;
		case 2:
			return GOOD;
		case 3:
			return BAD;
		default:
			return UNKNOW;
		}
	}
	
	public String getDescription() {
		String des = "";
		switch(this){
		case EXCELLENT:
			des = "优秀";
			break;
		case GOOD:
			des = "良好";
			break;
		case BAD:
			des = "继续努力";
			break;
		default:
			des = "未评";
			break;
		}
		
		return des;
	}
}
