/*
 * Maps integer codes to three constants, OUT = 1, IN = 2 and ADAPT = 3, each with a Chinese label
 * that toString returns in place of the constant name.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

public enum IoTypeEnum {

    ADAPT(3), IN(2), OUT(1);

    private int value;

    private IoTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). Any code other than 1, 2 or 3 yields null (for
     * example, valueOf(0) is null), so callers must check the result.
     */
    public static IoTypeEnum valueOf(int type) {
        IoTypeEnum ite = null;
        switch (type) {
            case 1:
                ite = OUT;
                break;
            case 2:
                ite = IN;
                break;
            case 3:
                ite = ADAPT;
                break;
        }

        return ite;
    }

    public String getDescription() {
        String s = "";
        switch (this) {
            case OUT:
                s = "出";
                break;
            case IN:
                s = "进";
                break;
            case ADAPT:
                s = "均可";
                break;
        }

        return s;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * These overloads do not override Object.equals. An argument typed as Object still uses
     * identity, and equals(2) is true only for IN.
     */
    public boolean equals(IoTypeEnum ite) {
        if (ite == null) {
            return false;
        }
        return value == ite.value ? true : false;
    }

    public boolean equals(int type) {
        return value == type ? true : false;
    }

    public int getValue() {
        return value;
    }
}
