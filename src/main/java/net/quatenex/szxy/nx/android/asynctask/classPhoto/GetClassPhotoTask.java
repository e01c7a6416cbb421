/*
 * Loads one page of a class's photos, including each photo's praises and comments, and returns
 * them as ClassPhoto objects in a Result. The caller passes the class id, owner type and user in
 * the first three Params, plus an optional time string in a fourth. The eventType given at
 * construction and the list of already loaded photos decide which paging fields are posted. Any
 * missing field or parse error inside the reply discards the whole page and yields a failed Result
 * with a generic message.
 */
package net.quatenex.szxy.nx.android.asynctask.classPhoto;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.JsonUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassPhotoTask extends AbstractTask {

    /**
     * Compared with EventTypeEnum.PAGE_DOWN to choose between loading from the current time and
     * continuing after the loaded photos.
     */
    private final int eventType;
    /**
     * Photos already loaded. Only the creation time of the last element is read, and it serves as
     * the cursor for the next page. The list is never modified here.
     */
    private List<ClassPhoto> classPhotoList;

    private final LoginedUser loginedUser;

    public GetClassPhotoTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser, final List<ClassPhoto> classPhotoList, int eventType) {
        super(context, isShowProgressDialog);

        this.loginedUser = loginedUser;
        this.eventType = eventType;
        this.classPhotoList = classPhotoList;

    }

    public GetClassPhotoTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser, int eventType) {
        super(context, isShowProgressDialog);

        this.loginedUser = loginedUser;
        this.eventType = eventType;

    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // 班级ID
        String classId = (String) params[0].getObject();

        // params[1] must hold an Integer. Any other type, or null, throws outside the try block,
        // so the exception leaves doHttpRequest instead of becoming a failed Result.
        int ownerType = (Integer) params[1].getObject();

        // 当前登录用户
        LoginedUser loginedUser = (LoginedUser) params[2].getObject();

        String todayTime = null;
        // With only three Params, todayTime stays null and no todayTime field is posted.
        if (params.length > 3) {
            todayTime = (String) params[3].getObject();
        }

        // 请求URL
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getClassPhotoDetail.htm";
        // 参数
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("classId", classId);
        requestParams.put("ownerType", ownerType + "");
        requestParams.put("userId", loginedUser.getUserId());
        if (todayTime != null) {
            requestParams.put("todayTime", todayTime);
        }

        // For PAGE_DOWN, the salt is the current time in milliseconds. Otherwise, when photos are
        // loaded, PAGE_UP is sent with the last photo's creation time. For example, if the last
        // photo's creationTime is 1700000000000 ms, the salt is "1700000000000". With no loaded
        // photos, neither eventType nor salt is posted.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            requestParams.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
            requestParams.put("salt", String.valueOf(new Date().getTime()));
        } else if (((classPhotoList != null) && !classPhotoList.isEmpty())) {
            // 以已加载的最后一张照片的时间为起点继续加载
            requestParams.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
            // The last photo must have a non-null creationTime; otherwise getTime throws here,
            // outside the try block.
            requestParams.put("salt", String.valueOf(classPhotoList.get(classPhotoList.size() - 1).getCreationTime().getTime()));
        }

        String str = HttpUtils.requestURLPost(url, requestParams, classId);

        Result result = null;

        if (StringUtils.isEmpty(str)) {
            result = new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String success = jsonObject.getString("success");
                if ("1".equals(success)) {

                    // A successful reply without classPhotoArray counts as a failure. An empty
                    // array gives success with an empty list.
                    if (jsonObject.has("classPhotoArray")) {
                        List<ClassPhoto> classCircleInfoList = new ArrayList<ClassPhoto>();
                        JSONArray array = jsonObject.getJSONArray("classPhotoArray");
                        int num = array.length();
                        for (int i = 0; i < num; i++) {
                            JSONObject object = array.getJSONObject(i);
                            ClassPhoto classPhoto = new ClassPhoto();
                            classPhoto.setUserId(object.getString("userId"));
                            classPhoto.setId(object.getString("id"));
                            classPhoto.setCreationTime(DateUtils.string2DateTime(object.getString("creationTime")));
                            classPhoto.setType(object.getInt("type"));
                            // Backslashes in the content are turned into forward slashes, so the
                            // path a\b.jpg becomes a/b.jpg.
                            classPhoto.setContent(object.getString("content").replace("\\", "/"));
                            classPhoto.setClassId(object.getString("classId"));
                            classPhoto.setUserName(object.has("userName") ? object.getString("userName") : "");
                            classPhoto.setOwnerType(object.getInt("ownerType"));
                            // 点赞人
                            if (object.has("praiseList")) {
                                JSONArray praiseArray = object.getJSONArray("praiseList");
                                List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                                int num1 = praiseArray.length();
                                for (int j = 0; j < num1; j++) {
                                    JSONObject obj = praiseArray.getJSONObject(j);
                                    ClassSharePraise classSharePraise = new ClassSharePraise();
                                    classSharePraise.setClassId(obj.getString("classId"));
                                    classSharePraise.setCreationTime(JsonUtils.getLang(obj, "creationTime"));
                                    classSharePraise.setTopId(obj.getString("topId"));
                                    // Praises without a userId, or with an empty one, are dropped,
                                    // so praiseList can be shorter than the array. classId,
                                    // creationTime and topId are still read first, so a dropped
                                    // entry that lacks them fails the whole page.
                                    if (obj.has("userId") && !Validators.isEmpty(obj.getString("userId"))) {
                                        classSharePraise.setUserId(obj.getString("userId"));
                                        classSharePraise
                                                .setRealName(obj.has("realName") ? obj.getString("realName") : "帐号已注销");
                                        classSharePraise.setSequence(obj.getInt("sequence"));
                                        praiseList.add(classSharePraise);
                                    }
                                }
                                classPhoto.setPraiseList(praiseList);
                            }

                            // 评论
                            if (object.has("commentList")) {
                                JSONArray commentArray = object.getJSONArray("commentList");
                                List<ClassComment> commentList = new ArrayList<ClassComment>();
                                int num2 = commentArray.length();
                                for (int j = 0; j < num2; j++) {
                                    JSONObject obj = commentArray.getJSONObject(j);
                                    ClassComment comment = new ClassComment();
                                    comment.setId(obj.getString("id"));
                                    comment.setTopId(obj.getString("topId"));
                                    comment.setUserId(obj.getString("userId"));
                                    // A missing realName or replyName is filled with the fixed
                                    // placeholder text rather than left empty.
                                    comment.setRealName(obj.has("realName") ? obj.getString("realName") : "帐号已注销");
                                    comment.setWords(obj.getString("words"));
                                    comment.setReplyUserId(obj.has("replyUserId") ? obj.getString("replyUserId") : "");
                                    comment.setReplyName(obj.has("replyName") ? obj.getString("replyName") : "帐号已注销");
                                    comment.setCreationTime(obj.getLong("creationTime"));
                                    comment.setHeadIcon(obj.has("headIconUrl") ? obj.getString("headIconUrl") : "");
                                    // Inserting at index 0 reverses the server's order: comments
                                    // A, B, C come out as C, B, A.
                                    commentList.add(0, comment);
                                }
                                classPhoto.setCommentList(commentList);
                            }

                            classCircleInfoList.add(classPhoto);
                        }

                        // Only the newly parsed page is returned; classPhotoList is not appended
                        // to here.
                        result = new Result(true, null, classCircleInfoList);
                    } else {
                        result = new Result(false, "json解析错误！");
                    }

                } else {
                    // If the "message" key is missing, getString throws and the catch below
                    // replaces the message with the generic one.
                    result = new Result(false, jsonObject.getString("message"));
                }

            } catch (Exception e) {
                result = new Result(false, "请求异常");
                LogUtils.error("", e);
                e.printStackTrace();
            }
        }

        return result;
    }

}
