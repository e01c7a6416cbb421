/*
 * Maps integer share-event codes to constants with valueOf and falls back to UNKNOWN for unmatched
 * codes. toString gives Chinese labels, and getDescription returns the same labels.
 */
package net.quatenex.szxy.nx.android.enums;

public enum ShareTypeEnum {

    SHARE(1), COMMENT(2), PARISE(3),CLASSPHOTO_COMMENT(4), UNKNOWN(-1);

    private int value;

    public static ShareTypeEnum valueOf(int i) {
        ShareTypeEnum shareTypeEnum = UNKNOWN;
        switch (i) {
        case 1:
            shareTypeEnum = SHARE;
            break;
        case 2:
            shareTypeEnum = COMMENT;
            break;
        case 3:
            shareTypeEnum = PARISE;
            break;
        case 5:
            shareTypeEnum = CLASSPHOTO_COMMENT;
            break;
        }
        return shareTypeEnum;
    }

    ShareTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    /**
     * Switches on the stored value, not on the constant. Any value other than 1 to 3, including
     * -1, gets the fallback label.
     */
    public String toString() {
        switch (value) {
        case 1:
            return "分享";
        case 2:
            return "评论";
        case 3:
            return "赞";
        default:
            return "未知";
        }
    }
}
