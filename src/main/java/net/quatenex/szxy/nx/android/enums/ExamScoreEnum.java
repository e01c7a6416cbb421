/*
 * Codes ten scoring scales, such as 100-point or three-level grading. valueOf(int) decodes a code
 * and toString gives its Chinese label.
 */
package net.quatenex.szxy.nx.android.enums;

public enum ExamScoreEnum {
	/**
	 * FULLUNKOWN (9) is declared before FULL60 (7), so ordinal order does not match code order.
	 */
	FULL100(1), FULL120(2), FULL150(3), FULL2(4), FULL3(5), FULL5(6), FULLUNKOWN(9), FULL60(7), FULL160(8), FUL300(10);
	private int value;
	
	private ExamScoreEnum(int value) {
		this.value = value;
	}
	
	public static ExamScoreEnum valueOf(int value){
		// Codes outside 1–10 leave ese as null instead of falling back to FULLUNKOWN, so callers
		// must check for null.
		ExamScoreEnum ese = null;
		switch (value) {
		case 1:
			ese = ExamScoreEnum.FULL100;
			break;
		case 2:
			ese = ExamScoreEnum.FULL120;
			break;
		case 3:
			ese = ExamScoreEnum.FULL150;
			break;
		case 4:
			ese = ExamScoreEnum.FULL2;
			break;
		case 5:
			ese = ExamScoreEnum.FULL3;
			break;
		case 6:
			ese = ExamScoreEnum.FULL5;
			break;
		case 7:
			ese = ExamScoreEnum.FULL60;
			break;
		case 8: 
			ese = ExamScoreEnum.FULL160;
			break;
		case 9:
			ese = ExamScoreEnum.FULLUNKOWN;
			break;
		case 10:
			ese = ExamScoreEnum.FUL300;
			break;
		default:
			break;
		}
		return ese;
	}
	
	public String toString(){
		// All ten constants have a case, so toString never returns null for a constant.
		String result = null;
		switch (this) {
		case FULL100:
			result = "百分制";
			break;
		case FULL120:
			result = "120分制";
			break;
		case FULL150:
			result = "150分制";
			break;
		case FULL2:
			result = "二级分制";
			break;
		case FULL3:
			result = "三级分制";
			break;
		case FULL5:
			result = "五级分制";
			break;
		//未知分制按60分制显示
		case FULLUNKOWN:
		case FULL60:
			result = "60分制";
			break;
		case FULL160:
			result = "160分制";
			break;
		case FUL300:
			result = "300分制";
			break;
		default:
			break;
		}
		return result;
	}
	
	public int getValue(){
		return this.value;
	}
}
