/*
 * Codes two artwork kinds as 1 and 2, with -1 for unknown. The int code, label and toString label
 * can each be turned back into a constant.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 书法与绘画分类标识
 */
public enum EpEntryTypeEnum {
	WORDS(1), PAINTING(2), UNKNOW(-1);
	
	private int uploadKind;
	
	EpEntryTypeEnum(int i){
		this.uploadKind = i;
	}

	public static EpEntryTypeEnum valueOf(int v) {
		switch (v) {
			case 1:
				return WORDS;
			case 2:
				return PAINTING;
		}
		return UNKNOW;
	}
	
	public String getDescription() {
		String des = "";
		switch (this) {
		case WORDS:
			des = "书法类";
			break;
		case PAINTING:
			des = "绘画类";
			break;
		default:
			des =  "未知";
			break;
		}
		return des;
	}
	
	public String toString(){
		return getDescription();
	}
	
	/**
	 * True only for 1 and 2. UNKNOW's own code, -1, gives false.
	 */
	public static boolean exist(int value) {
		if (value != WORDS.getValue() && value != PAINTING.getValue()) {
			return false;
		}
		return true;
	}
	
	/**
	 * An overload, not an override of equals(Object), so collections and equals(Object) still
	 * compare by identity. null gives false.
	 */
	public boolean equals(EpEntryTypeEnum status) {
		if (status == null) {
			return false;
		}
		if (this.uploadKind == status.getValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean equals(int value) {
		if (this.uploadKind == value) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getValue() {
		return this.uploadKind;
	}
	
	/**
	 * 通过描述信息获取枚举值
	 * @param desc 描述信息
	 * @return 对应的枚举，无匹配时为 null
	 */
	public static EpEntryTypeEnum getEnumByDesc(String desc){
		// UNKNOW's label "未知" has no branch here, so it yields null rather than UNKNOW.
		EpEntryTypeEnum cte = null;
		if("书法类".equals(desc)){
			cte =  WORDS;
		}
		if("绘画类".equals(desc)){
			cte =  PAINTING;
		}
		return cte;
	}
}
