/*
 * Summarizes one circle for display: its id and name, member count, member avatar URLs, an image
 * URL, the latest reply title and today's reply count. It implements Serializable but, unlike
 * ClassShare, has no table name or ContentValues mapping.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import java.io.Serializable;
import java.util.List;

public class QuatenexCircle implements Serializable {
    /**
     * Fixed so that serialized circle objects stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = 3817587720423862943L;

    /**
     * The int fields declared below default to 0, and the String and List fields default to null,
     * until a setter is called.
     */
    private String circleId;
    private String circleName;
    //用户数量
    private int userCount;
    //用户的头像
    private List<String> headImageUrls;
    //图片路径
    private String imageUrl;
    //最近更新标题内容
    private String newReplyTitle;
    //今日回复次数
    private int todayReplySendCount;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNewReplyTitle() {
        return newReplyTitle;
    }

    public void setNewReplyTitle(String newReplyTitle) {
        this.newReplyTitle = newReplyTitle;
    }

    public int getTodayReplySendCount() {
        return todayReplySendCount;
    }

    public void setTodayReplySendCount(int todayReplySendCount) {
        this.todayReplySendCount = todayReplySendCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    /**
     * Returns the stored list reference, or null if setHeadImageUrls was never called.
     */
    public List<String> getHeadImageUrls() {
        return headImageUrls;
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setHeadImageUrls(List<String> headImageUrls) {
        this.headImageUrls = headImageUrls;
    }
}
