/*
 * Mutable, serializable holder for one student leave request. It carries the student, the
 * requesting user, the approving teacher, the leave period, the reason, the approval outcome and
 * pictures. It also carries display-ready names, avatar images, the class name and preformatted
 * time strings. It has no logic: every getter returns the stored field and every setter overwrites
 * it, so callers can fill it in any order.
 */
package net.quatenex.szxy.nx.android.entity.extend;

import java.io.Serializable;
import java.util.Date;

public class ExLeave implements Serializable {

    /**
     * Fixed stream identifier. Changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6929822055490257517L;

    /**
     * Ids are kept as Strings, and this class never parses or validates them.
     */
    private String id;
    private String classId;
    private Date creationTime;
    private String picTip;
    private String leaveStuId;//请假学生本人
    private String leaveUserId;//请假用户（老师或家长）
    private String approveUserId;//审批用户（老师)
    private Date startTime;
    private Date endTime;
    private Date approveTime;
    /**
     * Approval outcome as a raw int. It reads 0 until set, and no constant in this class names the
     * possible values.
     */
    private int approveResult;
    private String reasonText;
    /**
     * Deletion flag kept as an int, 0 by default. No method in this class checks it.
     */
    private int isDel;
    private String pics;// 照片

    /**
     * Display names and images are set beside the ids, not derived from them. For example,
     * leaveStuName is never looked up from leaveStuId here.
     */
    private String leaveStuName;
    private String leaveUserImg;

    private String approveName;
    private String approveImg;

    private String className;

    // 图片前缀地址
    private String prefixImage;

    /**
     * These strings are stored apart from startTime, endTime, approveTime and creationTime, and no
     * method formats one from the other. Setting a Date alone leaves its string unchanged, so set
     * both if both are shown.
     */
    private String startTimeStr;// 开始时间
    private String endTimeStr;// 结束时间
    private String approveTimeStr;// 审批时间
    private String creationTimeStr;// 提交申请时间

    /**
     * Independent of prefixImage: neither getter falls back to the other field.
     */
    private String imageFileUrlPre;// 默认为null

    private boolean isCharged;// 是否是班主任，默认不是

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

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

    public String getLeaveStuId() {
        return leaveStuId;
    }

    public void setLeaveStuId(String leaveStuId) {
        this.leaveStuId = leaveStuId;
    }

    public String getLeaveUserId() {
        return leaveUserId;
    }

    public void setLeaveUserId(String leaveUserId) {
        this.leaveUserId = leaveUserId;
    }

    public String getApproveUserId() {
        return approveUserId;
    }

    public void setApproveUserId(String approveUserId) {
        this.approveUserId = approveUserId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Date approveTime) {
        this.approveTime = approveTime;
    }

    public int getApproveResult() {
        return approveResult;
    }

    public void setApproveResult(int approveResult) {
        this.approveResult = approveResult;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getLeaveStuName() {
        return leaveStuName;
    }

    public void setLeaveStuName(String leaveStuName) {
        this.leaveStuName = leaveStuName;
    }

    public String getLeaveUserImg() {
        return leaveUserImg;
    }

    public void setLeaveUserImg(String leaveUserImg) {
        this.leaveUserImg = leaveUserImg;
    }

    public String getApproveName() {
        return approveName;
    }

    public void setApproveName(String approveName) {
        this.approveName = approveName;
    }

    public String getApproveImg() {
        return approveImg;
    }

    public void setApproveImg(String approveImg) {
        this.approveImg = approveImg;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPrefixImage() {
        return prefixImage;
    }

    public void setPrefixImage(String prefixImage) {
        this.prefixImage = prefixImage;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public String getApproveTimeStr() {
        return approveTimeStr;
    }

    public void setApproveTimeStr(String approveTimeStr) {
        this.approveTimeStr = approveTimeStr;
    }

    public String getCreationTimeStr() {
        return creationTimeStr;
    }

    public void setCreationTimeStr(String creationTimeStr) {
        this.creationTimeStr = creationTimeStr;
    }

    public String getImageFileUrlPre() {
        return imageFileUrlPre;
    }

    public void setImageFileUrlPre(String imageFileUrlPre) {
        this.imageFileUrlPre = imageFileUrlPre;
    }

    /**
     * The getter and setter drop the "is" from the field name, so bean-style introspection sees
     * this property as "charged".
     */
    public boolean isCharged() {
        return isCharged;
    }

    public void setCharged(boolean isCharged) {
        this.isCharged = isCharged;
    }

}
