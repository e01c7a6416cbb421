/*
 * File kinds with int codes 1 to 4, plus 0 for UNKOWN. valueOf(int) maps a code back to its
 * constant and falls to UNKOWN for any unmatched number. getStringValue gives the code as decimal
 * text.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 文件类型枚举
 */
public enum FileTypeEnum {
	IAMGE(1), VIDEO(2), TEXT(3),

	VOICE(4), UNKOWN(0);

	private int value;

    private FileTypeEnum(int _v) {
        this.value = _v;
    }

    public int getValue(){
        return value;
    }

    public String getStringValue(){
        return String.valueOf(value);
    }

    public static FileTypeEnum valueOf(int _v){
        switch (_v){
        	case 1: return IAMGE;
        	case 2: return VIDEO;
        	case 3: return TEXT;
        	case 4: return VOICE;
        	default : return UNKOWN;
        }
    }
}
