/*
 * Holds one praise on a class share and maps it to the "mp_common_class_share_praise" table.
 * getAllColumns and toContentValues list the same nine columns in the same order. headIconUrl,
 * sequence and praiseType have no column and exist only in memory. There are two constructors: an
 * empty one, and one that fills only the user id and avatar URL.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;

public class ClassSharePraise implements Serializable {
    /**
     * Fixed so that serialized praise objects stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = -7123216785319807820L;

    public static final String TABLE_NAME = "mp_common_class_share_praise";

    /**
     * These column names are shared by getAllColumns and toContentValues; no id column exists, so
     * the class defines no row key of its own.
     */
    public static final String CLASS_ID = "class_id";
    public static final String TOP_ID = "top_id";
    public static final String USER_ID = "user_id";
    public static final String TOP_USER_ID = "top_user_id";
    public static final String IS_NEW = "is_new";
    public static final String CREATION_TIME = "creation_time";
    public static final String LOGINED_USER_ID = "logined_user_id";
    public static final String REAL_NAME = "real_name";
    public static final String TYPE = "type";

    private String classId;
    private String topId;
    private String userId;
    private String topUserId;
    /**
     * Stored as an int flag in is_new; it defaults to 0 when never set.
     */
    private int isNew;
    /**
     * Separate from the type field: only type is written to the TYPE column, while praiseType is
     * never persisted.
     */
    private int praiseType;
    private Long creationTime;
    private String realName;
    /**
     * Neither the avatar URL nor the sequence number has a column, so both are lost when a praise
     * is stored and read back.
     */
    private String headIconUrl;
    private int sequence;
    private String LoginedUserId;
    private int type;

    /**
     * Returns a new array of nine names on each call; cursor index 4 is is_new and index 8 is
     * type.
     */
    public static String[] getAllColumns() {
        return new String[]{
                CLASS_ID,
                TOP_ID,
                USER_ID,
                TOP_USER_ID,
                IS_NEW,
                CREATION_TIME,
                LOGINED_USER_ID,
                REAL_NAME,
                TYPE
        };
    }

    public ClassSharePraise() {
        super();
    }


    /**
     * Sets only userId and headIconUrl; every other String and Long field stays null and every int
     * stays 0.
     */
    public ClassSharePraise(String userId, String headIconUrl) {
        this.userId = userId;
        this.headIconUrl = headIconUrl;
    }

    /**
     * Writes the nine columns in getAllColumns order. isNew and type are always written as
     * numbers, and a null creationTime or String field is stored as a null value.
     */
    public ContentValues toContentValues() {
        ContentValues classSharePraise = new ContentValues();
        classSharePraise.put(ClassSharePraise.CLASS_ID, classId);
        classSharePraise.put(ClassSharePraise.TOP_ID, topId);
        classSharePraise.put(ClassSharePraise.USER_ID, userId);
        classSharePraise.put(ClassSharePraise.TOP_USER_ID, topUserId);
        classSharePraise.put(ClassSharePraise.IS_NEW, isNew);
        classSharePraise.put(ClassSharePraise.CREATION_TIME, creationTime);
        classSharePraise.put(ClassSharePraise.LOGINED_USER_ID, LoginedUserId);
        classSharePraise.put(ClassSharePraise.REAL_NAME, realName);
        classSharePraise.put(ClassSharePraise.TYPE, type);
        return classSharePraise;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTopUserId() {
        return topUserId;
    }

    public void setTopUserId(String topUserId) {
        this.topUserId = topUserId;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getLoginedUserId() {
        return LoginedUserId;
    }

    public void setLoginedUserId(String loginedUserId) {
        LoginedUserId = loginedUserId;
    }

    public int getPraiseType() {
        return praiseType;
    }

    public void setPraiseType(int praiseType) {
        this.praiseType = praiseType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
