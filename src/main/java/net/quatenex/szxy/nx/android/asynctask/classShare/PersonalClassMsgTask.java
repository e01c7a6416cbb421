/*
 * Loads one user's class-circle shares from the server, grouped by day, as a list of
 * MyDayClassShare, each holding ShareContentDto entries with their praise and comment lists. The
 * constructor fixes the target user, the list the caller already shows and the event type.
 * doHttpRequest takes the logged-in user from the first Params, builds the POST form and picks the
 * paging fields. Page-down sends the current time, and any other event sends the creation time of
 * the last loaded share. The parsed days, or a failure message, come back wrapped in a Result.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.JsonUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取个人班级信息 任务类
 */
public class PersonalClassMsgTask extends AbstractTask {

    /**
     * 用户的userId
     */
    private final String        personalUserId;

    /**
     * Only compared with the PAGE_DOWN value; any other value is handled as a page-up request, and
     * only when myClassShareList holds data.
     */
    private final int           eventType;

    /**
     * Read only to find the last loaded share for the page-up salt; this task never adds to it.
     */
    private final List<MyDayClassShare> myClassShareList;

    public PersonalClassMsgTask(Context context, String personalUserId, List<MyDayClassShare> myClassShareList, int eventType, boolean showDialog) {
        super(context, showDialog);
        this.personalUserId = personalUserId;
        this.myClassShareList = myClassShareList;
        this.eventType = eventType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must exist and carry a LoginedUser, since the cast and array access run before
        // any try block in this method.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("accountId", loginedUser.getAccountId());
        httpParams.put("personalUserId", personalUserId);

        // Page-down requests send the current time in milliseconds as the salt, so the server
        // pages from now.
        if (eventType == (EventTypeEnum.PAGE_DOWN.getValue())) {
            httpParams.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
            httpParams.put("salt", String.valueOf(new Date().getTime()));
        } else {
            // When the list is null or empty and the event is not page-down, neither eventType nor
            // salt is sent, only accountId and personalUserId.
            if (myClassShareList != null && !myClassShareList.isEmpty()) {
                httpParams.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                // Assumes the last day holds at least one share; e.g. with 3 loaded days and 4
                // shares in the last, the salt is the creation time of share index 3 in day index
                // 2.
                int sz = myClassShareList.get(myClassShareList.size() - 1).getClassShareList().size();
                httpParams.put("salt", String.valueOf(myClassShareList.get(myClassShareList.size() - 1).getClassShareList().get(sz-1).getCreationTime()));
            }
        }

        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/classCircle/getPersonalClassShare.htm", httpParams, loginedUser.getAccountId());
        // A null or empty reply is reported as a failure without parsing.
        if (StringUtils.isNotEmpty(response)) {
            LogUtils.debug(response);
            try {
                JSONObject obj = new JSONObject(response);
                String success = obj.getString("success");
                if ("1".equals(success)) {
                    List<MyDayClassShare> myDayShareList = new ArrayList<MyDayClassShare>(); //长度小于1，表示已无数据

                    // A success reply without allMyDayShareArray still counts as success,
                    // returning the empty list to signal no more data.
                    if (!obj.has("allMyDayShareArray")) {
                        return new Result(true, null, myDayShareList);
                    }

                    JSONArray ay = obj.getJSONArray("allMyDayShareArray");
                    JSONObject retObj = null;

                    // 每天的说说列表
                    for (int i = 0; i < ay.length(); i++) {
                        retObj = ay.getJSONObject(i);
                        MyDayClassShare myDayClassShare = new MyDayClassShare();
                        // The raw dateStr is passed through FriendlyTimeUtils.friendlyTimeByDay
                        // before it is stored.
                        myDayClassShare.setDateStr(FriendlyTimeUtils.friendlyTimeByDay(retObj.getString("dateStr")));

                        List<ShareContentDto> contentList =  new ArrayList<ShareContentDto>();
                        JSONArray contentAy = retObj.getJSONArray("shareContentArray");
                        JSONObject contentObj = null;

                        for (int iCon = 0; iCon < contentAy.length(); iCon++) {
                            contentObj = contentAy.getJSONObject(iCon);
                            ShareContentDto content = new ShareContentDto();
                            // id, userId and creationTimeLong are required: a missing key throws
                            // JSONException, the catch below drops every day parsed so far, and
                            // the whole call fails; realName and words default to "".
                            content.setId(contentObj.getString("id"));
                            content.setUserId(contentObj.getString("userId"));
                            content.setRealName(contentObj.has("realName") ? contentObj.getString("realName") : "");
                            content.setWords(contentObj.has("words") ? contentObj.getString("words") : "");
                            content.setCreationTime(contentObj.getLong("creationTimeLong"));

                            // Media fields are read only for the SHARE type; for other types they
                            // keep whatever defaults ShareContentDto gives them.
                            int shareType = contentObj.getInt("shareType");
                            if (shareType == ShareTypeEnum.SHARE.getValue()) {
                                content.setSounds(contentObj.has("soundsUrl") ? contentObj.getString("soundsUrl"): "");
                                content.setTimeLength(contentObj.has("timeLength") ? contentObj.getInt("timeLength") : 0);
                                content.setPics(contentObj.has("picsUrls") ? contentObj.getString("picsUrls"): "");
                                content.setVideos(contentObj.has("videos") ? contentObj.getString("videos") : "");
                                content.setVideoTimeLength(contentObj.has("videoTimeLength") ? contentObj.getInt("videoTimeLength") : 0);
                                content.setLinks(contentObj.has("links") ? contentObj.getString("links") : "");
                                content.setLinkTexts(contentObj.has("linkTexts") ? contentObj.getString("linkTexts") : "");
                            }
                            // The head icon is read for every share type, defaulting to "".
                            content.setHeadIconUrl(contentObj.has("headIconUrl")? contentObj.getString("headIconUrl") : "");

                            // praiseArray and commentArray must be present on every share, even
                            // when empty.
                            JSONArray praiseAy = contentObj.getJSONArray("praiseArray");
                            List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                            ClassSharePraise sharePraise = null;
                            JSONObject praiseObj = null;

                            for (int iPra = 0; iPra < praiseAy.length(); iPra++) {
                                praiseObj = praiseAy.getJSONObject(iPra);
                                sharePraise = new ClassSharePraise();
                                sharePraise.setClassId(praiseObj.getString("classId"));
                                // The praise time goes through JsonUtils.getLang, while classId,
                                // topId, userId, realName and sequence are required keys.
                                sharePraise.setCreationTime(JsonUtils.getLang(praiseObj, "creationTime"));
                                sharePraise.setTopId(praiseObj.getString("topId"));
                                sharePraise.setUserId(praiseObj.getString("userId"));
                                sharePraise.setRealName(praiseObj.getString("realName"));
                                sharePraise.setSequence(praiseObj.getInt("sequence"));

                                praiseList.add(sharePraise);
                            }
                            content.setPraiseList(praiseList);

                            JSONArray commentAy = contentObj.getJSONArray("commentArray");
                            List<ClassComment> commentList = new ArrayList<ClassComment>();
                            ClassComment comment = null;
                            JSONObject commentObj = null;

                            for (int iCom = 0; iCom < commentAy.length(); iCom++) {
                                commentObj = commentAy.getJSONObject(iCom);
                                comment = new ClassComment();
                                comment.setId(commentObj.getString("id"));
                                comment.setTopId(commentObj.getString("topId"));
                                comment.setUserId(commentObj.getString("userId"));
                                comment.setRealName(commentObj.getString("realName"));
                                comment.setWords(commentObj.getString("words"));

                                // Reply fields are optional and default to ""; the comment time is
                                // read from creationTime, not creationTimeLong as on the share.
                                comment.setReplyUserId(commentObj.has("replyUserId") ? commentObj.getString("replyUserId"): "");
                                comment.setReplyName(commentObj.has("replyName") ? commentObj.getString("replyName"): "");
                                comment.setCreationTime(commentObj.getLong("creationTime"));

                                commentList.add(comment);
                            }
                            content.setCommentList(commentList);

                            contentList.add(content);
                        }
                        myDayClassShare.setClassShareList(contentList);
                        myDayShareList.add(myDayClassShare);
                    }
                    // Days and shares keep the order of the server arrays.
                    return new Result(true, null, myDayShareList);
                } else {
                    return new Result(false, "返回信息错误");
                }
            } catch (Exception e) {
                // Any exception while parsing is logged and turned into a failed Result, so
                // partial results are never returned.
                LogUtils.error("", e);
                return new Result(false, "服务器返回错误");
            }
        } else {
            return new Result(false, "返回信息错误");
        }
    }
}
