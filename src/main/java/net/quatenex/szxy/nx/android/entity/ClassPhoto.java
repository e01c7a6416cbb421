/*
 * Class photo post that doubles as a row of the class_photo table: the column-name constants and
 * getAllColumns name the stored fields, and toContentValues turns an instance into ContentValues
 * for an insert or update. Comments and praises live only in memory and are never written to the
 * row. localUrl is written to the row, but the full constructor does not set it, so it needs
 * setLocalUrl. Being Serializable, a whole instance can be passed where a Serializable is
 * accepted.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class ClassPhoto implements Serializable {

    public static final String TABLE_NAME = "class_photo";

    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String CLASS_ID = "class_id";
    public static final String USER_NAME = "user_name";
    public static final String CREATION_TIME = "creation_time";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT = "content";
    public static final String OWNER_TYPE = "owner_type";
    public static final String LOCAL_URL = "local_url";

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5264555408316563139L;

    private String id;
    private String userId;
    private String classId;
    private String userName;
    private Date creationTime;
    /**
     * Stored under the content_type column, not a column called type.
     */
    private int type;
    private String content;
    private int ownerType;

    /**
     * Both lists start empty, so their getters return null only after a setter has been given
     * null.
     */
    private List<ClassComment> commentList = new ArrayList<ClassComment>();
    private List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();

    private String localUrl;
    /**
     * picTip has no column constant, so toContentValues never persists it.
     */
    private String picTip;

    public ClassPhoto() {

    }

    /**
     * Leaves localUrl null and both lists empty.
     */
    public ClassPhoto(String id, String userId, String classId, String userName, Date creationTime,
            int type, String content, int ownerType, String picTip) {
        this.id = id;
        this.userId = userId;
        this.classId = classId;
        this.userName = userName;
        this.creationTime = creationTime;
        this.type = type;
        this.content = content;
        this.ownerType = ownerType;
        this.picTip = picTip;
    }

    /**
     * Builds a new array on each call, with the same nine names that toContentValues writes, so a
     * query projection built from it reads back every stored field.
     */
    public static String[] getAllColumns() {
        String[] columns = { ID, USER_ID, CREATION_TIME, CONTENT_TYPE, CONTENT, CLASS_ID,
                USER_NAME, OWNER_TYPE, LOCAL_URL };
        return columns;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        // The date is stored as the text that DateUtils.date2StringBySecond produces, so reading
        // it back needs a parse of that same format.
        values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        // Integer.valueOf picks the put(String, Integer) overload; OWNER_TYPE below reaches the
        // same overload by autoboxing.
        values.put(CONTENT_TYPE, Integer.valueOf(type));
        values.put(CONTENT, content);
        values.put(CLASS_ID, classId);
        values.put(USER_NAME, userName);
        values.put(OWNER_TYPE, ownerType);
        values.put(LOCAL_URL, localUrl);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public List<ClassComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ClassComment> commentList) {
        this.commentList = commentList;
    }

    public List<ClassSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<ClassSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

}
