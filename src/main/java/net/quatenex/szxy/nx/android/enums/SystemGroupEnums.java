/*
 * Distinguishes ordinary groups (0) from class groups (1), mapping codes in valueOf and giving
 * labels in toString.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 群组类别
 */
public enum SystemGroupEnums {

    NORMALGROUP(0), CLASSGROUP(1);

    private int value;

    SystemGroupEnums(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * There is no unknown constant here: any code other than 1, for example 7, maps to
     * NORMALGROUP.
     */
    public static SystemGroupEnums valueOf(int value) {
        switch (value) {
            case 0:
                return NORMALGROUP;
            case 1:
                return CLASSGROUP;
        }
        return NORMALGROUP;
    }

    public String toString() {
        switch (value) {
        case 0:
            return "普通群组";
        case 1:
            return "班级群组";
        }
        return "普通群组";
    }
}
