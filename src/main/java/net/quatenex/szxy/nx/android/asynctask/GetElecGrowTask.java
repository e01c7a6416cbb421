/*
 * Fetches one page of ElecGrow records from the server and turns the JSON reply into ElecGrow
 * objects, each with its optional praise and comment lists. The paging direction comes from
 * eventType, fixed at construction. The anchor for the next page comes from the caller's current
 * list, whose last item's creation time is sent as the salt. doHttpRequest reads an account id and
 * a teacher id from its params, builds the form, posts it and wraps every outcome in a Result. On
 * success the Result carries a freshly built list, never the field list.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.ElecGrow;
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

public class GetElecGrowTask extends AbstractTask {

    /**
     * Supplies the base URL through its website config and the user id stamped onto every parsed
     * record, praise and comment, so it must be non-null.
     */
    private LoginedUser loginedUser;

    /**
     * Compared only against PAGE_DOWN; any other value falls to the list-based branch in
     * doHttpRequest.
     */
    private final int eventType;

    /**
     * Only read here: its last element anchors the next page. The four-argument constructor leaves
     * it null, so only PAGE_DOWN requests then carry paging parameters.
     */
    private List<ElecGrow> elecGrowList;

    public GetElecGrowTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser, List<ElecGrow> elecGrowList, int eventType) {
        super(context, isShowProgressDialog);
        this.loginedUser = loginedUser;
        this.eventType = eventType;
        this.elecGrowList = elecGrowList;
    }

    /**
     * Without a list, a task whose eventType is not PAGE_DOWN sends neither eventType nor salt.
     */
    public GetElecGrowTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser, int eventType) {
        super(context, isShowProgressDialog);
        this.loginedUser = loginedUser;
        this.eventType = eventType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must hold the account id and params[1] the teacher id. Either value may be
        // null, but two Params entries must be passed or the index throws.
        String accountId = (String) params[0].getObject();
        String teacherId = (String) params[1].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // PAGE_DOWN sends the current time as the salt. Otherwise, with a non-empty list, PAGE_UP
        // is sent with the last item's creation time in milliseconds: a list of three items whose
        // third has getTime() 5000 yields salt "5000". A null or empty list leaves both keys out.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
            paramsMap.put("salt", String.valueOf(new Date().getTime()));
        } else if (elecGrowList != null && !elecGrowList.isEmpty()) {
            paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
            paramsMap.put("salt", String.valueOf(elecGrowList.get(elecGrowList.size() - 1).getCreationTime().getTime()));
        }

        String securyKey;
        // A non-null teacher id takes precedence, so only one of teacherId or accountId is sent,
        // and that same value becomes the third argument of requestURLPost.
        if (teacherId != null) {
            paramsMap.put("teacherId", teacherId);
            securyKey = teacherId;
        } else {
            paramsMap.put("accountId", accountId);
            securyKey = accountId;
        }

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getElecGrowDetail.htm", paramsMap, securyKey);
        Result result;

        // A null or empty reply is reported as a connection failure without any attempt to parse
        // it.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            JSONObject object;
            try {
                object = new JSONObject(ret);

                // A reply that lacks elecGrowArray is treated as a parse error, even when it is
                // valid JSON.
                if (object.has("elecGrowArray")) {
                    // This local list shadows the field, so the caller's list is not modified; the
                    // new records reach the caller only through the Result.
                    List<ElecGrow> elecGrowList = new ArrayList<ElecGrow>();
                    JSONArray jsonArr = object.getJSONArray("elecGrowArray");

                    int jsonArrSize = jsonArr.length();
                    for (int i = 0; i < jsonArrSize; i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);
                        ElecGrow elecGrow = new ElecGrow();
                        // Every one of these keys is required. getString and getInt throw on a
                        // missing key, and the exception aborts the whole page rather than
                        // skipping the record.
                        elecGrow.setAccountId(obj.getString("accountId"));
                        elecGrow.setId(obj.getString("id"));
                        elecGrow.setCreationTime(DateUtils.string2DateTime(obj.getString("creationTime")));
                        elecGrow.setType(obj.getInt("type"));
                        elecGrow.setContent(obj.getString("content"));
                        elecGrow.setTeacherId(obj.getString("teacherId"));
                        elecGrow.setLoginedUserId(loginedUser.getUserId());

                        // Praise and comment lists are optional. When a list is absent its setter
                        // is never called, so the record keeps whatever default ElecGrow has.
                        if (obj.has("praiseList")) {
                            JSONArray jsonPraiseList = obj.getJSONArray("praiseList");
                            List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                            for (int j = 0; j < jsonPraiseList.length(); j++) {
                                JSONObject objectPraise = jsonPraiseList.getJSONObject(j);
                                ClassSharePraise praise = new ClassSharePraise();
                                praise.setClassId(objectPraise.getString("classId"));
                                praise.setCreationTime(JsonUtils.getLang(objectPraise, "creationTime"));
                                praise.setTopId(objectPraise.getString("topId"));
                                praise.setUserId(objectPraise.getString("userId"));
                                praise.setRealName(objectPraise.getString("realName"));
                                praise.setSequence(objectPraise.getInt("sequence"));
                                praise.setLoginedUserId(loginedUser.getUserId());
                                // Every parsed praise, and every comment below, is tagged with
                                // type 1 regardless of the reply.
                                praise.setType(1);
                                praiseList.add(praise);
                            }
                            elecGrow.setPraiseList(praiseList);
                        }

                        if (obj.has("commentList")) {
                            JSONArray jsonCommentList = obj.getJSONArray("commentList");
                            List<ClassComment> commentList = new ArrayList<ClassComment>();
                            for (int k = 0; k < jsonCommentList.length(); k++) {
                                JSONObject objectComment = jsonCommentList.getJSONObject(k);
                                ClassComment comment = new ClassComment();
                                comment.setId(objectComment.getString("id"));
                                comment.setTopId(objectComment.getString("topId"));
                                comment.setUserId(objectComment.getString("userId"));
                                comment.setRealName(objectComment.getString("realName"));
                                comment.setWords(objectComment.getString("words"));
                                comment.setReplyUserId(objectComment.getString("replyUserId"));
                                comment.setReplyName(objectComment.getString("replyName"));
                                // Unlike the record's own creation time, the comment time is read
                                // as a raw long and not parsed from a string.
                                comment.setCreationTime(objectComment.getLong("creationTime"));
                                comment.setLoginedUserId(loginedUser.getUserId());
                                comment.setType(1);
                                commentList.add(comment);
                            }
                            elecGrow.setCommentList(commentList);
                        }
                        elecGrowList.add(elecGrow);
                    }

                    result = new Result(true, null, elecGrowList);
                } else {
                    result = new Result(false, "json解析错误！");
                }

            } catch (Exception e) {
                // Catching Exception turns any failure inside parsing into one generic failure
                // Result; the exception is both logged and printed.
                result = new Result(false, "请求异常");
                LogUtils.error("", e);
                e.printStackTrace();
            }
        }
        return result;
    }
}
