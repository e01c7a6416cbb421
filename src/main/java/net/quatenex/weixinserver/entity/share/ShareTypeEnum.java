/*
 * Lists kinds of class-sharing activity, with each constant supplying its own numeric code and
 * Chinese label through abstract methods. Static lookups go from a code to the constant or to its
 * label, and both scan values() in order, so the first constant whose code matches wins.
 */
package net.quatenex.weixinserver.entity.share;

public enum ShareTypeEnum {
    UNKNOWN {public String getNameValue() {return UNKNOWN_TAG;}public int getValue() {return 0;}},
    CLASS_SHARE {public String getNameValue() {return CLASS_SHARE_TAG;}public int getValue() {return 1;}},
    CLASS_SHARE_COMMENT {public String getNameValue() {return CLASS_SHARE_COMMENT_TAG;}public int getValue() {return 2;}},
    CLASS_PARISE {public String getNameValue() {return CLASS_PARISE_TAG;}public int getValue() {return 3;}},
    CLASS_PHOTO_COMMENT {public String getNameValue() {return CLASS_PHOTO_COMMENT_TAG;}public int getValue() {return 4;}},
    /**
     * Codes do not follow declaration order: this constant is 6 while the next is 5, so ordinal()
     * cannot stand in for getValue().
     */
    CLASS_PHOTO_PRAISE {public String getNameValue() {return CLASS_PHOTO_PRAISE_TAG;}public int getValue() {return 6;}},
    ELEC_GROW_COMMENT {public String getNameValue() {return ELEC_GROW_COMMENT_TAG;}public int getValue() {return 5;}},
    ELEC_GROW_PRAISE {public String getNameValue() {return ELEC_GROW_PRAISE_TAG;}public int getValue() {return 7;}};
    
    private static final String UNKNOWN_TAG = "未知";
    private static final String CLASS_SHARE_TAG = "班级分享";
    private static final String CLASS_SHARE_COMMENT_TAG = "对班级分享的评论";
    private static final String CLASS_PARISE_TAG = "赞";
    private static final String CLASS_PHOTO_COMMENT_TAG = "对班级相册的评论";
    private static final String CLASS_PHOTO_PRAISE_TAG = "对班级相册的赞";
    private static final String ELEC_GROW_COMMENT_TAG = "对电子成长册的评论";
    private static final String ELEC_GROW_PRAISE_TAG = "对电子成长册的赞";
    
    public abstract String getNameValue();
    public abstract int getValue();
    
    /**
     * Returns null for a code that no constant carries, such as 8 or -1, so callers must check
     * before dereferencing.
     */
    public static ShareTypeEnum get(int type) {
        for(ShareTypeEnum ste : ShareTypeEnum.values()) {
            if(ste.getValue() == type) {
                return ste;
            }
        }
        return null;
    }
    
    /**
     * Unlike get, an unmatched code yields an empty string instead of null.
     */
    public static String getNameValue(int type) {
        for(ShareTypeEnum ste : ShareTypeEnum.values()) {
            if(ste.getValue() == type) {
                return ste.getNameValue();
            }
        }
        return "";
    }
}
