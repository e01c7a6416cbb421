/*
 * Carries a share for display, either copied from a ClassShare by the one-argument constructor or
 * filled field by field through setters. The copying constructor takes fourteen values but not
 * realName, headIconUrl, islocal, picsTip or the comment and praise lists, so those must be set
 * afterwards. ClassShare's reply fields and LoginedUserId have no counterpart here. Unlike
 * ClassShare.getCommentList, getCommentList returns null when no list was set.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import java.io.Serializable;
import java.util.List;

public class ShareContentDto implements Serializable {
    /**
     * Fixed at 1 so that serialized instances stay readable while it is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String classId;
    private String userId;
    private String words;
    private String pics;
    private String sounds;
    private String topId;
    private String realName;
    private String headIconUrl;
    /**
     * Boxed, so it can be null when the source ClassShare had no creation time.
     */
    private Long creationTime;
    /**
     * Both lists stay null after either constructor until their setters are called.
     */
    private List<ClassComment> commentList;
    private List<ClassSharePraise> praiseList;
    private int shareType;
    private int timeLength;
    /**
     * Never filled by the copying constructor, even though ClassShare has an islocal field.
     */
    private String islocal;
    private String videos;
    private int videoTimeLength;
    private String links;

    private String linkTexts;

    /**
     * Not copied from ClassShare by the constructor; set it separately.
     */
    private String picsTip;

    /**
     * Calls fourteen getters on the argument, so a null classShare throws NullPointerException on
     * the first one. Strings and the Long are shared references to immutable values, and the ints
     * are copied by value. Setters called on the ClassShare afterwards therefore do not change
     * this object.
     */
    public ShareContentDto(ClassShare classShare) {
        this.id = classShare.getId();
        this.classId = classShare.getClassId();
        this.userId = classShare.getUserId();
        this.words = classShare.getWords();
        this.pics = classShare.getPics();
        this.sounds = classShare.getSounds();
        this.topId = classShare.getTopId();
        this.creationTime = classShare.getCreationTime();
        this.shareType = classShare.getShareType();
        this.timeLength = classShare.getTimeLength();
        this.videos = classShare.getVideos();
        this.videoTimeLength = classShare.getVideoTimeLength();
        this.links = classShare.getLinks();
        this.linkTexts = classShare.getLinkTexts();
    }

    /**
     * Leaves every reference field null and every int 0, for callers that fill the object through
     * setters.
     */
    public ShareContentDto() {
        super();
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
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

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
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
     * Returns null when setCommentList was never called; this class has no empty-list fallback.
     */
    public List<ClassComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ClassComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * Returns null unless setPraiseList was called, whichever constructor built the object.
     */
    public List<ClassSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<ClassSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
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

}
