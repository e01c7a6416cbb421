/*
 * Tells whether a forbidden-word entry is a literal word or a regular expression, mapping stored
 * integer codes to constants and to Chinese labels.
 */
package net.quatenex.weixinserver.entity.advanced;

public enum ForbidWordTypeEnum {
    
    WORD(1),
    
    REGEXP(2);
    
    private int value;

    private ForbidWordTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unrecognized codes, such as 0 or 3, fall back to WORD rather than failing.
     */
    public static ForbidWordTypeEnum valueOf(int value) {
        ForbidWordTypeEnum fwte;
        switch (value) {
            case 1:
                fwte = WORD;
                break;
            case 2:
                fwte = REGEXP;
                break;
            default:
                fwte = WORD;
                break;
        }
        return fwte;
    }

    public String getDescription() {
        String description;
        switch (this) {
            case WORD:
                description = "敏感词";
                break;
            case REGEXP:
                description = "正则表达式";
                break;
            default:
                description = "敏感词";
                break;
        }
        return description;
    }
    
    /**
     * Overloads rather than overrides equals(Object), so it runs only when the static argument
     * type is this enum; it compares codes and treats null as unequal.
     */
    public boolean equals(ForbidWordTypeEnum fwte) {
        if (fwte == null) {
            return false;
        } else {
            return this.value == fwte.value;
        }
    }

    public String toString() {
        return getDescription();
    }
}
