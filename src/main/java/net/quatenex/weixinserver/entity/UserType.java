/*
 * Maps user kinds to integer codes and Chinese display labels, converting in both directions, with
 * unmatched codes falling back to UNKNOWN.
 */
package net.quatenex.weixinserver.entity;

public enum UserType {
    STUDENT(1),
    TEACHER(2),
    PARENT(3),
    UNKNOWN(-1);

    /**
     * Any code other than 1, 2 or 3 yields UNKNOWN, including -1.
     */
    public static UserType valueOf(int userType) {
        switch (userType) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            case 3:
                return PARENT;
            default:
                return UNKNOWN;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, while "7" parses
     * and maps to UNKNOWN.
     */
    public static UserType valueOfStr(String userType) {
        return valueOf(Integer.parseInt(userType));
    }

    private UserType(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    public String toString() {
        switch (value) {
            case 1:
                return "学生";
            case 2:
                return "教师";
            case 3:
                return "家长";
            default:
                return "未知";
        }
    }
}
