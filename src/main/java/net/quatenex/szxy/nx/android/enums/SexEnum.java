/*
 * Maps the numeric sex codes 1, 2 and 0 to enum constants and back, with Chinese labels from
 * getDescription that toString also returns.
 */
package net.quatenex.szxy.nx.android.enums;

import java.io.Serializable;

public enum SexEnum implements Serializable {

    MALE(1), FEMALE(2), UNKOWN(0);

    private int value;

    SexEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getStringValue() {
        return String.valueOf(this.value);
    }

    /**
     * Any code other than 1 or 2 maps to UNKOWN. For example, valueOf(5) gives UNKOWN while
     * contains(5) is false, so use contains to tell a real 0 from bad input.
     */
    public static SexEnum valueOf(int value) {
        switch (value) {
        case 1:
            return MALE;
        case 2:
            return FEMALE;
        }
        return UNKOWN;
    }

    public String getDescription() {
        switch (this) {
        case MALE:
            return "男";
        case FEMALE:
            return "女";
        case UNKOWN:
            return "未知";
        }
        return "未知";
    }

    public String toString() {
        return this.getDescription();
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is SexEnum.
     */
    public boolean equals(SexEnum o) {
        if (o == null) {
            return false;
        }
        return this.value == o.value;
    }
    
    public static boolean contains(int sex) {
        switch (sex) {
        case 0:
        case 1:
        case 2:
            return true;
        default:
            return false;
        }
    }
}
