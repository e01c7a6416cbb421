package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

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
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.JsonUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级空间微信列表中  分享  异步调用
 */
public class ClassCircleShareTask extends AbstractTask
{

    /**
     * Compared only against PAGE_DOWN. Any other value is treated as paging on from the last share
     * already loaded.
     */
    private final int eventType;

    /**
     * Only the creation time of its last element is read, as the paging point. The list itself is
     * never modified here.
     */
    private final List<ClassShare> classShareList;

    public ClassCircleShareTask(Context context, boolean isShowDialog, int eventType, List<ClassShare> classShareList)
    {
        super(context, isShowDialog);
        this.eventType = eventType;
        this.classShareList = classShareList;
    }

    /**
     * param[0] must carry the LoginedUser. On success the Result object is a new list of parsed
     * shares, which may be empty.
     */
    @Override
    protected Result doHttpRequest(Params... param)
    {
        LoginedUser loginedUser = (LoginedUser) param[0].getObject();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        // PAGE_DOWN sends the current time in milliseconds as salt, so the server lists from the
        // newest share.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue())
        {
            params.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
            params.put("salt", String.valueOf(new Date().getTime()));
        }
        else if (classShareList != null && !classShareList.isEmpty())
        {
            params.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
            params.put("salt", String.valueOf(classShareList.get(classShareList.size() - 1).getCreationTime()));
        }

        String responseText = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/classCircle/getShareContentByUserId.htm", params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responseText))
        {
            return new Result(false, "返回信息错误");
        }
        try
        {
            LogUtils.debug(responseText);
            JSONObject obj = new JSONObject(responseText);
            // The success flag is compared as the string "1". Any other value returns the server's
            // message as a failure.
            if ("1".equals(obj.getString("success")))
            {
                List<ClassShare> mClassShareList = new ArrayList<ClassShare>();

                // isNull is true both for a missing key and for JSON null, and either case counts
                // as success with an empty list.
                if (obj.isNull("classShareList"))
                {
                    return new Result(true, null, mClassShareList);
                }
                JSONArray classShareArray = obj.getJSONArray("classShareList");
                for (int i = 0; i < classShareArray.length(); i++)
                {
                    JSONObject shareObj = classShareArray.getJSONObject(i);

                    ClassShare classShare = new ClassShare();
                    // These getters throw if a field is missing, and the catch below then turns
                    // the whole page into a failure.
                    classShare.setId(shareObj.getString("id"));
                    classShare.setClassId(shareObj.getString("classId"));
                    classShare.setUserId(shareObj.getString("userId"));
                    classShare.setWords(shareObj.getString("words"));
                    classShare.setShareType(shareObj.getInt("shareType"));
                    classShare.setSounds(shareObj.getString("sounds"));
                    classShare.setTimeLength(shareObj.getInt("timeLength"));
                    classShare.setPics(shareObj.getString("pics"));
                    classShare.setTopId(shareObj.getString("topId"));
                    classShare.setCreationTime(shareObj.getLong("creationTimeLong"));
                    // 没有真实姓名的用户跳过

                    if (!shareObj.has("realName") || Validators.isEmpty(shareObj.getString("realName")))
                    {
                        continue;
                    }
                    else
                    {
                        classShare.setRealName(shareObj.has("realName") ? shareObj.getString("realName") : "帐号已注销");
                        classShare.setHeadIconUrl(shareObj.getString("headIconUrl"));
                        classShare.setPicsTip(shareObj.getString("picsTip"));
                        classShare.setVideos(shareObj.getString("videos"));
                        classShare.setVideoTimeLength(shareObj.getInt("videoTimeLength"));
                        classShare.setLinks(shareObj.getString("links"));
                        classShare.setLinkTexts(shareObj.getString("linkTexts"));

                        // praiseList and commentList must exist as arrays on every share that is
                        // kept.
                        JSONArray praiseArray = shareObj.getJSONArray("praiseList");
                        List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                        for (int j = 0; j < praiseArray.length(); j++)
                        {
                            JSONObject praiseObj = praiseArray.getJSONObject(j);
                            ClassSharePraise mPraise = new ClassSharePraise();
                            mPraise.setClassId(praiseObj.getString("classId"));
                            mPraise.setCreationTime(JsonUtils.getLang(praiseObj, "creationTime"));
                            mPraise.setTopId(praiseObj.getString("topId"));
                            mPraise.setUserId(praiseObj.getString("userId"));

                            // Praises follow the same realName rule as shares and are skipped
                            // without one.
                            if (!praiseObj.has("realName") || Validators.isEmpty(praiseObj.getString("realName")))
                            {
                                continue;
                            }
                            else
                            {
                                mPraise.setRealName(praiseObj.has("realName") ? praiseObj.getString("realName") : "帐号已注销");
                                mPraise.setSequence(praiseObj.getInt("sequence"));

                                praiseList.add(mPraise);
                            }
                        }
                        classShare.setPraiseList(praiseList);

                        JSONArray commentArray = shareObj.getJSONArray("commentList");
                        List<ClassComment> commentList = new ArrayList<ClassComment>();
                        for (int k = 0; k < commentArray.length(); k++)
                        {
                            JSONObject commentObj = commentArray.getJSONObject(k);
                            ClassComment mComment = new ClassComment();
                            mComment.setId(commentObj.getString("id"));
                            mComment.setTopId(commentObj.getString("topId"));
                            mComment.setUserId(commentObj.getString("userId"));

                            // Comments follow the same realName rule. replyUserId and replyName
                            // fall back to "" when absent.
                            if (!commentObj.has("realName") || Validators.isEmpty(commentObj.getString("realName")))
                            {
                                continue;
                            }
                            else
                            {
                                mComment.setRealName(commentObj.has("realName") ? commentObj.getString("realName") : "帐号已注销");

                                mComment.setWords(commentObj.getString("words"));
                                mComment.setReplyUserId(commentObj.has("replyUserId") ? commentObj.getString("replyUserId") : "");
                                mComment.setReplyName(commentObj.has("replyName") ? commentObj.getString("replyName") : "");
                                mComment.setCreationTime(commentObj.getLong("creationTime"));

                                commentList.add(mComment);
                            }
                        }
                        classShare.setCommentList(commentList);

                        mClassShareList.add(classShare);
                    }
                }

                return new Result(true, null, mClassShareList);
            }
            else
            {
                return new Result(false, obj.getString("message"));
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from a single malformed entry, discards everything
            // parsed so far and returns one generic failure.
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

}
