/*
 * Maps user-type codes 1 to 3 to student, teacher and parent constants, with UNKNOWN (-1) for
 * everything else. toString gives the labels.
 */
package net.quatenex.szxy.nx.android.enums;

public enum UserType {

    STUDENT(1), TEACHER(2), PARENT(3), UNKNOWN(-1);

    private int value;

    public static UserType valueOf(int i) {
        switch (i) {
        case 1:
            return STUDENT;
        case 2:
            return TEACHER;
        case 3:
            return PARENT;
        }
        return UNKNOWN;
    }

    public static UserType valueOfStr(String str) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text such as
        // "abc". By contrast, "7" parses but gives UNKNOWN.
        return valueOf(Integer.parseInt(str));
    }

    UserType(int value) {
        this.value = value;
    }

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
