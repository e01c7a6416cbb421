/*
 * Describes one growth record as a row of the elec_grow table. The static constants name its
 * columns, getAllColumns lists them for queries, and toContentValues turns an instance into the
 * values written to that table. The comment and praise lists travel with the object only in
 * memory: neither has a column, and neither constructor sets them. Instances are Serializable, so
 * adding a field of a non-serializable type would make serializing an instance fail unless that
 * field is marked transient.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.util.DateUtils;

/**
 * 微成长
 */
public class ElecGrow implements Serializable {
    
    private static final long serialVersionUID = -6144201195186529110L;

    public static final String TABLE_NAME = "elec_grow";
    public static final String ID = "id";
    public static final String LOGINED_USER_ID = "logined_user_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String CREATION_TIME = "creation_time";
    public static final String ELE_GROW_TYPE = "elec_grow_type";
    public static final String CONTENT = "content";
    public static final String TEACHER_ID = "teacher_id";
    public static final String LOCAL_IMAGEURL = "local_image_url";

    /**
     * Builds a new array on each call, so callers may change it. LOGINED_USER_ID comes last here
     * although it is declared first, so code that reads a cursor by position must follow this
     * order, not the declaration order.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, CREATION_TIME, ELE_GROW_TYPE, CONTENT, TEACHER_ID,
                LOCAL_IMAGEURL, LOGINED_USER_ID };
    }
    
    private String id;
    private String accountId;
    private Date creationTime;
    /**
     * Written under the ELE_GROW_TYPE column as an int, and left at 0 when the no-argument
     * constructor is used.
     */
    private int type;
    private String content;
    private String teacherId;
    
    //本地路径
    private String localImageUrl;
    
    /**
     * Not stored in the table and null until a setter runs, so callers must check for null before
     * iterating either list.
     */
    private List<ClassComment> commentList;
    private List<ClassSharePraise> praiseList;
    
    /**
     * ElecGrowModel passes the signed-in user's id together with the account id when reading and
     * deleting rows, so this value scopes each row to a user.
     */
    private String loginedUserId;

    public ElecGrow() {
        super();
    }

    public ElecGrow(String id, String accountId, Date creationTime, int type, String content, String teacherId,String localImageUrl,String loginedUserId) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.creationTime = creationTime;
        this.type = type;
        this.content = content;
        this.teacherId = teacherId;
        this.localImageUrl = localImageUrl;
        this.loginedUserId = loginedUserId;
    }

    /**
     * Puts all eight columns, null values included, so writing this map sets every column; the
     * comment and praise lists are left out.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(ACCOUNT_ID, accountId);
        // The date is stored as text made by DateUtils.date2StringBySecond, so reading it back
        // must parse that same format.
        cv.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        cv.put(ELE_GROW_TYPE, type);
        cv.put(CONTENT, content);
        cv.put(TEACHER_ID, teacherId);
        cv.put(LOCAL_IMAGEURL, localImageUrl);
        cv.put(LOGINED_USER_ID, loginedUserId);
        return cv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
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

    public String getLoginedUserId() {
        return loginedUserId;
    }

    public void setLoginedUserId(String loginedUserId) {
        this.loginedUserId = loginedUserId;
    }
    
}
