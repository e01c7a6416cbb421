/*
 * Grade levels keyed by int codes: negatives and 0 for pre-school, 1 to 16 for school and college
 * years, and 99 for OTHER. valueOf(int) maps a code to a constant. getDescription supplies the
 * display text that toString also returns. getGradeSection collapses a comma-separated list of
 * codes into a set of coarser section ids. contains checks a separate fixed set of numbers and
 * never consults the constants.
 */
package net.quatenex.szxy.nx.android.enums;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 年级枚举
 */

public enum GradeEnum {
    NURSERY_ONE(-1), // 小班
    NURSERY_TWO(-2),
    NURSERY_THREE(-3),
    NURSERY_FOUR(-4),
    NURSERY_FIVE(-5),
    NURSERY_SIX(-6), // 大班
    NURSERY_SEVEN(-7), // 大班
    NURSERY_PRIMARY(0), // 大班
    PRIMARY_ONE(1), // 一年级
    PRIMARY_TWO(2), // 二年级
    PRIMARY_THREE(3), // 三年级
    PRIMARY_FOUR(4), // 四年级
    PRIMARY_FIVE(5), // 五年级
    PRIMARY_SIX(6), // 六年级
    JUNIOR_ONE(7), // 初一
    JUNIOR_TWO(8), // 初二
    JUNIOR_THREE(9), // 初三
    SENIOR_ONE(10), // 高一
    SENIOR_TWO(11), // 高二
    SENIOR_THREE(12), // 高三
    COLLEGE_ONE(13), // 大一
    COLLEGE_TWO(14), // 大二
    COLLEGE_THREE(15), // 大三
    COLLEGE_FOUR(16), // 大四

    OTHER(99);// 其他

    private int value;

    private GradeEnum(int _v) {
        this.value = _v;
    }

    public int getValue() {
        return value;
    }

    public String getStringValue() {
        return String.valueOf(value);
    }

    /**
     * 根据年级获取学段
     */
    public static String getGradeSection(String grades) {
        // Results are gathered in a HashSet, so repeated sections collapse to one entry and the
        // output follows the set's iteration order, not the input order. Input that
        // Validators.isEmpty reports as empty yields an empty string.
        String result = "";
        Set<Integer> set = new HashSet<Integer>();
        if (!Validators.isEmpty(grades)) {
            String[] gradeArr = grades.split(",");
            for (String grade : gradeArr) {
                // parseInt throws NumberFormatException for any piece that is not a plain integer.
                // That includes an empty piece from "1,,2" and a padded one from "1, 2". A
                // trailing comma is harmless because split drops trailing empty strings.
                int gradeId = Integer.parseInt(grade);
                // Buckets: codes up to 0 give 1, 1 to 6 give 2, 7 to 9 give 3, 10 to 12 give 4, 13
                // to 16 give 5, and 99 gives 99. Any other code (17 to 98, or above 99) falls
                // through to 2. For example, "3,8,5,99" yields the set {2,3,99}.
                int challengeGradeId = 1; // 低龄
                if (gradeId <= 0) {
                    challengeGradeId = 1;
                }
                else if ((gradeId > 0) && (gradeId <= 6)) {
                    challengeGradeId = 2;
                }
                else if ((gradeId > 6) && (gradeId <= 9)) {
                    challengeGradeId = 3;
                }
                else if ((gradeId > 9) && (gradeId <= 12)) {
                    challengeGradeId = 4;
                }
                else if ((gradeId > 12) && (gradeId <= 16)) {
                    challengeGradeId = 5;
                }
                else if (gradeId == 99) {
                    challengeGradeId = 99;
                }
                else {
                    challengeGradeId = 2;
                }

                set.add(challengeGradeId);
            }
        }

        // Each id is appended with a trailing comma, and the final comma is trimmed afterwards.
        // For example, {2,3} becomes "2,3," and then "2,3". An empty set leaves an empty string.
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int challengeGradeId = iterator.next();
            result += challengeGradeId + ",";
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Codes -7 to 16 map one-to-one. Every other int, including 99, returns OTHER, so this never
     * yields null.
     */
    public static GradeEnum valueOf(int _v) {
        switch (_v) {
        case -1:
            return NURSERY_ONE;
        case -2:
            return NURSERY_TWO;
        case -3:
            return NURSERY_THREE;
        case -4:
            return NURSERY_FOUR;
        case -5:
            return NURSERY_FIVE;
        case -6:
            return NURSERY_SIX;
        case -7:
            return NURSERY_SEVEN;
        case 0:
            return NURSERY_PRIMARY;

        case 1:
            return PRIMARY_ONE;
        case 2:
            return PRIMARY_TWO;
        case 3:
            return PRIMARY_THREE;
        case 4:
            return PRIMARY_FOUR;
        case 5:
            return PRIMARY_FIVE;
        case 6:
            return PRIMARY_SIX;
        case 7:
            return JUNIOR_ONE;
        case 8:
            return JUNIOR_TWO;
        case 9:
            return JUNIOR_THREE;
        case 10:
            return SENIOR_ONE;
        case 11:
            return SENIOR_TWO;
        case 12:
            return SENIOR_THREE;
        case 13:
            return COLLEGE_ONE;
        case 14:
            return COLLEGE_TWO;
        case 15:
            return COLLEGE_THREE;
        case 16:
            return COLLEGE_FOUR;
        default:
            return OTHER;
        }
    }

    /**
     * Several codes share one display string: -1 to -3 share one, -4 and -5 another, and -6, -7
     * and 0 a third. Codes 1 to 16 each have their own string, and the default branch repeats
     * OTHER's text.
     */
    public String getDescription() {
        switch (this) {
        case NURSERY_ONE:
            return "\u5e7c\u5c0f";
        case NURSERY_TWO:
            return "\u5e7c\u5c0f";
        case NURSERY_THREE:
            return "\u5e7c\u5c0f";
        case NURSERY_FOUR:
            return "\u5e7c\u4e2d";
        case NURSERY_FIVE:
            return "\u5e7c\u4e2d";
        case NURSERY_SIX:
            return "\u5e7c\u5927";
        case NURSERY_SEVEN:
            return "\u5e7c\u5927";
        case NURSERY_PRIMARY:
            return "\u5e7c\u5927";

        case PRIMARY_ONE:
            return "\u5c0f\u4e00";
        case PRIMARY_TWO:
            return "\u5c0f\u4e8c";
        case PRIMARY_THREE:
            return "\u5c0f\u4e09";
        case PRIMARY_FOUR:
            return "\u5c0f\u56db";
        case PRIMARY_FIVE:
            return "\u5c0f\u4e94";
        case PRIMARY_SIX:
            return "\u5c0f\u516d";

        case JUNIOR_ONE:
            return "\u521d\u4e00";
        case JUNIOR_TWO:
            return "\u521d\u4e8c";
        case JUNIOR_THREE:
            return "\u521d\u4e09";

        case SENIOR_ONE:
            return "\u9ad8\u4e00";
        case SENIOR_TWO:
            return "\u9ad8\u4e8c";
        case SENIOR_THREE:
            return "\u9ad8\u4e09";
            
        case COLLEGE_ONE:
        	return "\u5927\u4e00";
        	
        case COLLEGE_TWO:
        	return "\u5927\u4e8c";
        	
        case COLLEGE_THREE:
        	return "\u5927\u4e09";
        	
        case COLLEGE_FOUR:
        	return "\u5927\u56db";

        case OTHER:
            return "\u5176\u4ed6";// 其他

        default:
            return "\u5176\u4ed6";
        }
    }

    /**
     * Logging or string concatenation therefore shows the display text rather than the constant
     * name; use name() to get the identifier.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is GradeEnum. It compares codes, which differ for every constant, so the result
     * matches identity. A null argument gives false.
     */
    public boolean equals(GradeEnum otherObj) {
        if (otherObj == null) {
            return false;

        }
        else {
            return this.value == otherObj.value;
        }
    }

    /**
     * Returns true only for 1 to 6, 11 to 13 and 21 to 23. Real grade codes such as 7, 10 or 99
     * give false.
     */
    public static boolean contains(int unit) {
        switch (unit) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return true;

        case 11:
        case 12:
        case 13:
            return true;

        case 21:
        case 22:
        case 23:
            return true;

        default:
            return false;
        }

    }

}
