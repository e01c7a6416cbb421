/*
 * Holds one class-circle share entry and maps it to the "mp_common_class_share" table. The
 * column-name constants, getAllColumns and toContentValues all use the same twenty columns in the
 * same order, so a query projection and an insert row line up. Some fields are kept only in memory
 * and are never written by toContentValues: commentList, praiseList, commentText, commentSounds
 * and picsTip. ShareContentDto's copying constructor reads this object through its getters.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassShare implements Serializable {
    /**
     * Fixed so that serialized instances can still be read back while this value stays the same;
     * changing it makes previously serialized ClassShare objects fail to deserialize.
     */
    private static final long serialVersionUID = 3171051880103862654L;

    public static final String TABLE_NAME = "mp_common_class_share";

    /**
     * Each constant is a column name used as a key both in getAllColumns and in toContentValues,
     * so renaming one changes both the projection and the written row at once.
     */
    public static final String ID = "id";
    public static final String CLASS_ID = "class_id";
    public static final String USER_ID = "user_id";
    public static final String WORDS = "words";
    public static final String PICS = "pics";
    public static final String SOUNDS = "sounds";
    public static final String VIDEOS = "videos";
    public static final String SHARE_TYPE = "share_type";
    public static final String TOP_ID = "top_id";
    public static final String REPLY_USER_ID = "reply_user_id";
    public static final String REPLY_NAME = "reply_name";
    public static final String CREATION_TIME = "creation_time";
    public static final String TIME_LENGTH = "time_length";
    public static final String VIDEO_LENGTH = "video_time_length";
    public static final String LOGINEDUSERID = "logined_user_id";
    public static final String REAL_NAME = "real_name";
    public static final String HEAD_ICON_URL = "head_icon_url";
    public static final String IS_LOCAL = "is_local";
    //picsTip不存到数据库中
    public static final String PICS_TIP = "picsTip";

    /**
     * Unlike PICS_TIP, these two link columns are part of getAllColumns and toContentValues.
     */
    public static final String LINKS = "links";
    public static final String LINKTEXTS = "linkTexts";

    private String id;
    private String classId;
    private String userId;
    private String words;
    private String pics;
    private String sounds;
    private String videos;
    /**
     * A primitive, so an unset share type is 0 and toContentValues always writes a number for it,
     * never null.
     */
    private int shareType;
    private String topId;
    private String replyUserId;
    private String replyName;
    /**
     * A boxed Long, unlike the int fields, so it can be null; toContentValues then stores a null
     * creation_time instead of 0.
     */
    private Long creationTime;
    private int timeLength;
    private int videoTimeLength;
    private String links;

    private String linkTexts;
    //数据记录者的userid
    private String LoginedUserId;
    private String realName;
    private String headIconUrl;
    /**
     * Neither list has a column; they live only on the in-memory object and are lost when a row is
     * stored and read back.
     */
    private List<ClassComment> commentList;
    private List<ClassSharePraise> praiseList;
    /**
     * The comment text and sound fields likewise have no column and are never written by
     * toContentValues.
     */
    private String commentText;
    private String commentSounds;
    /**
     * Present as the PICS_TIP constant but absent from both getAllColumns and toContentValues.
     */
    private String picsTip;
    /**
     * 本地数据标记
     */
    private String islocal;

    /**
     * Builds a new array on every call, so a caller may change it without affecting later calls.
     * There are twenty names, and TIME_LENGTH comes right after SOUNDS, not in field order. Any
     * code that reads a cursor by column index must follow this exact order; for example, index 6
     * is time_length and index 7 is share_type.
     */
    public static String[] getAllColumns() {
        return new String[]{
                ID,
                CLASS_ID,
                USER_ID,
                WORDS,
                PICS,
                SOUNDS,
                TIME_LENGTH,
                SHARE_TYPE,
                TOP_ID,
                REPLY_USER_ID,
                REPLY_NAME,
                CREATION_TIME,
                LOGINEDUSERID,
                REAL_NAME,
                HEAD_ICON_URL,
                VIDEOS,
                VIDEO_LENGTH,
                IS_LOCAL,
                LINKS,
                LINKTEXTS
        };
    }

    /**
     * Puts the same twenty keys as getAllColumns, one for each persisted field. Null String and
     * Long fields are stored as null values, while the three int fields (timeLength, shareType,
     * videoTimeLength) are always stored, as 0 when never set.
     */
    public ContentValues toContentValues() {
        ContentValues classShare = new ContentValues();
        classShare.put(ClassShare.ID, id);
        classShare.put(ClassShare.CLASS_ID, classId);
        classShare.put(ClassShare.USER_ID, userId);
        classShare.put(ClassShare.WORDS, words);
        classShare.put(ClassShare.PICS, pics);
        classShare.put(ClassShare.SOUNDS, sounds);
        classShare.put(ClassShare.TIME_LENGTH, timeLength);
        classShare.put(ClassShare.SHARE_TYPE, shareType);
        classShare.put(ClassShare.TOP_ID, topId);
        classShare.put(ClassShare.REPLY_USER_ID, replyUserId);
        classShare.put(ClassShare.REPLY_NAME, replyName);
        classShare.put(ClassShare.CREATION_TIME, creationTime);
        classShare.put(ClassShare.LOGINEDUSERID, LoginedUserId);
        classShare.put(ClassShare.REAL_NAME, realName);
        classShare.put(ClassShare.HEAD_ICON_URL, headIconUrl);
        classShare.put(ClassShare.VIDEOS, videos);
        classShare.put(ClassShare.VIDEO_LENGTH, videoTimeLength);
        classShare.put(ClassShare.IS_LOCAL, islocal);
        classShare.put(ClassShare.LINKS, links);
        classShare.put(ClassShare.LINKTEXTS, linkTexts);
        return classShare;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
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

    /**
     * Falls back to a fresh empty ArrayList when no list was set, so callers never get null here.
     * Items added to that fallback list are not kept on the object; to keep them, pass the list to
     * setCommentList.
     */
    public List<ClassComment> getCommentList() {
        if (commentList != null) {
            return commentList;
        } else {
            return new ArrayList<>();
        }

    }

    public void setCommentList(List<ClassComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * Unlike getCommentList, this returns null when setPraiseList was never called.
     */
    public List<ClassSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<ClassSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentSounds() {
        return commentSounds;
    }

    public void setCommentSounds(String commentSounds) {
        this.commentSounds = commentSounds;
    }

    public String getLoginedUserId() {
        return LoginedUserId;
    }

    /**
     * Assigns the capitalized field without "this.", since the parameter name differs only in the
     * case of its first letter.
     */
    public void setLoginedUserId(String loginedUserId) {
        LoginedUserId = loginedUserId;
    }

    public String getIslocal() {
        return islocal;
    }

    public void setIslocal(String islocal) {
        this.islocal = islocal;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }


    public int getVideoTimeLength() {
        return videoTimeLength;
    }

    public void setVideoTimeLength(int videoTimeLength) {
        this.videoTimeLength = videoTimeLength;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getLinkTexts() {
        return linkTexts;
    }

    public void setLinkTexts(String linkTexts) {
        this.linkTexts = linkTexts;
    }

    @Override
    public String toString() {
        // Joins sixteen fields with ":" and leaves out LoginedUserId, realName, headIconUrl,
        // islocal, picsTip and the lists. Null fields print as "null"; with id "a" and classId
        // null the output starts "a:null:". A colon inside words or pics makes the result
        // impossible to split back into fields.
        return id + ":" + classId + ":" + userId + ":" + words + ":" + pics + ":" + sounds + ":" + shareType + ":" + topId + ":" + replyUserId + ":" + replyName + ":" + creationTime + ":" + timeLength + ":" + videos + ":" + videoTimeLength + ":" + links + ":" + linkTexts;
    }

}
