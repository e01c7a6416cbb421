/*
 * Maps message kinds to int codes and Chinese labels; valueOf(int) converts a code to a constant
 * and toString converts a constant to a label.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 信息的类型
 */
public enum MessageType {
	MESSAGE(1),
	NOTICE(2),
	HOMEWORK(3),
	COMMENT(4),
	EXAM(5),
	TEACHERMESSAGE(11),
	TOPARENTMESSAGE(12),
	TOTEACHERMESSAGE(13),
	PARENTREPLY(14),
	ALL(-1);
	
	private int value;
	
	private MessageType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}

	/**
	 * Never returns null. Any unknown code, including -1, falls back to ALL, so callers cannot
	 * tell an unknown code from ALL.
	 */
	public static MessageType valueOf(int value) {
		switch (value) {
		case 1:
			return MESSAGE;
		case 2:
			return NOTICE;
		case 3:
			return HOMEWORK;
		case 4:
			return COMMENT;
		case 5:
			return EXAM;
		case 11:
			return TEACHERMESSAGE;
		case 12:
			return TOPARENTMESSAGE;
		case 13:
			return TOTEACHERMESSAGE;
		case 14:
			return PARENTREPLY;
		default:
			return ALL;
		}
	}
	
    @Override
    public String toString() {
    	// Switches on the code rather than the constant, and codes without a case fall to the "全部"
    	// label that ALL uses.
    	switch (value) {
    		case 1:
    			return "留言";
    		case 2:
    			return "通知";
    		case 3:
    			return "家庭作业";
    		case 4:
    			return "评语";
    		case 5:
    			return "成绩";
    		case 11:
    			return "同事留言";
    		case 12:
    			return "日常表现";
    		case 14:
    			return "家长回复";
    		default:
				return "全部";
    		
		}
    }
}
