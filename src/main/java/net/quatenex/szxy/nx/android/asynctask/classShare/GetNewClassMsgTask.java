package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.JsonUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息栏--查询互动信息
 */
public class GetNewClassMsgTask extends AbstractTask
{

    /**
     * Sent to the server unchanged as the isNew parameter.
     */
    private final String isNew;

    public GetNewClassMsgTask(Context context, String mIsNew, boolean isShowDialog)
    {
        super(context, isShowDialog);
        this.isNew = mIsNew;
    }

    /**
     * When classShareNewNumList is present, the success Result holds an Object[2]: [0] is a List
     * of ClassShareNewNums and [1] is a Map from share id to ShareContentDto. Without that list,
     * success carries no object.
     */
    @Override
    protected Result doHttpRequest(Params... param)
    {
        LoginedUser loginedUser = (LoginedUser) param[0].getObject();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        params.put("isNew", isNew);
        Result result = null;
        // The inner catch handles JSON errors. This outer one turns any other exception into
        // "请求异常".
        try
        {
            String responseText = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/classCircle/getAllOrUnReadMessage.htm", params, loginedUser.getAccountId());
            if (StringUtils.isEmpty(responseText))
            {
                result = new Result(false, "连接服务器失败");
            }
            else
            {
                LogUtils.debug(responseText);
                try
                {
                    JSONObject obj = new JSONObject(responseText);
                    if ("1".equals(obj.getString("success")))
                    {

                        List<ClassShareNewNums> messageList = new ArrayList<ClassShareNewNums>();
                        // With no message list, allShareArray is never read and the result is
                        // success without payload.
                        JSONArray messageArray = obj.has("classShareNewNumList") ? obj.getJSONArray("classShareNewNumList") : null;
                        JSONArray allShareArray = null;
                        if (messageArray != null)
                        {
                            for (int i = 0; i < messageArray.length(); i++)
                            {
                                JSONObject messageObj = messageArray.getJSONObject(i);

                                ClassShareNewNums newNum = new ClassShareNewNums();
                                // Optional strings default to "". creationTime, shareType,
                                // sharePieceType and isNew are required, and one missing value
                                // fails the whole response.
                                newNum.setHeadIconUrl(messageObj.has("headIconUrl") ? messageObj.getString("headIconUrl") : "");
                                newNum.setCreationTime(messageObj.getLong("creationTime"));
                                newNum.setClassId(messageObj.has("classId") ? messageObj.getString("classId") : "");
                                newNum.setCommentId(messageObj.has("commentId") ? messageObj.getString("commentId") : "");
                                newNum.setShareType(messageObj.getInt("shareType"));
                                newNum.setCommentContent(messageObj.has("commentContent") ? messageObj.getString("commentContent") : "");
                                newNum.setSharePieceType(messageObj.getInt("sharePieceType"));
                                newNum.setSharePiece(messageObj.has("sharePiece") ? messageObj.getString("sharePiece") : "");
                                newNum.setUserId(messageObj.has("userId") ? messageObj.getString("userId") : "");
                                newNum.setUserName(messageObj.has("userName") ? messageObj.getString("userName") : "");
                                newNum.setShareId(messageObj.has("shareId") ? messageObj.getString("shareId") : "");
                                newNum.setIsNew(messageObj.getInt("isNew"));

                                messageList.add(newNum);
                            }

                            // This array must be present whenever the message list is, or
                            // getJSONArray throws.
                            allShareArray = obj.getJSONArray("allShareArray");//所有的Share，根据ShareId取

                            Map<String, ShareContentDto> allShareMap = new HashMap<String, ShareContentDto>();
                            for (int m = 0; m < allShareArray.length(); m++)
                            {
                                ShareContentDto dto = new ShareContentDto();
                                // The map key is the outer "id", while the dto gets the id from
                                // shareContentObj. A repeated outer id keeps only the later entry.
                                String id = allShareArray.getJSONObject(m).getString("id");
                                JSONObject shareContent = allShareArray.getJSONObject(m).getJSONObject("shareContentObj");

                                dto.setCreationTime(shareContent.getLong("creationTimeLong"));
                                dto.setId(shareContent.getString("id"));
                                dto.setUserId(shareContent.getString("userId"));
                                dto.setWords(shareContent.has("words") ? shareContent.getString("words") : "");
                                dto.setTimeLength(shareContent.getInt("timeLength"));
                                dto.setRealName(shareContent.has("realName") ? shareContent.getString("realName") : "");
                                dto.setShareType(shareContent.getInt("shareType"));
                                // Key names here differ from the share list request: soundsUrl,
                                // picsUrls, praiseArray, commentArray.
                                dto.setSounds(shareContent.has("soundsUrl") ? shareContent.getString("soundsUrl") : "");
                                dto.setPics(shareContent.has("picsUrls") ? shareContent.getString("picsUrls") : "");
                                dto.setHeadIconUrl(shareContent.has("headIconUrl") ? shareContent.getString("headIconUrl") : "");
                                dto.setVideos(shareContent.has("videos") ? shareContent.getString("videos") : "");
                                dto.setVideoTimeLength(shareContent.getInt("videoTimeLength"));
                                dto.setLinks(shareContent.has("links") ? shareContent.getString("links") : "");
                                dto.setLinkTexts(shareContent.has("linkTexts") ? shareContent.getString("linkTexts") : "");

                                JSONArray praiseArray = shareContent.getJSONArray("praiseArray");
                                List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                                for (int j = 0; j < praiseArray.length(); j++)
                                {
                                    JSONObject praiseObj = praiseArray.getJSONObject(j);
                                    ClassSharePraise mPraise = new ClassSharePraise();
                                    mPraise.setClassId(praiseObj.getString("classId"));
                                    mPraise.setCreationTime(JsonUtils.getLang(praiseObj, "creationTime"));
                                    mPraise.setTopId(praiseObj.getString("topId"));
                                    mPraise.setUserId(praiseObj.getString("userId"));
                                    // Unlike the share list task, praises and comments are not
                                    // filtered by realName. A missing realName fails the response.
                                    mPraise.setRealName(praiseObj.getString("realName"));
                                    mPraise.setSequence(praiseObj.getInt("sequence"));

                                    praiseList.add(mPraise);
                                }
                                dto.setPraiseList(praiseList);

                                JSONArray commentArray = shareContent.getJSONArray("commentArray");
                                List<ClassComment> commentList = new ArrayList<ClassComment>();
                                for (int k = 0; k < commentArray.length(); k++)
                                {
                                    JSONObject commentObj = commentArray.getJSONObject(k);
                                    ClassComment mComment = new ClassComment();
                                    mComment.setId(commentObj.getString("id"));
                                    mComment.setTopId(commentObj.getString("topId"));
                                    mComment.setUserId(commentObj.getString("userId"));
                                    mComment.setRealName(commentObj.getString("realName"));

                                    mComment.setWords(commentObj.getString("words"));
                                    mComment.setReplyUserId(commentObj.has("replyUserId") ? commentObj.getString("replyUserId") : "");
                                    mComment.setReplyName(commentObj.has("replyName") ? commentObj.getString("replyName") : "");
                                    mComment.setCreationTime(commentObj.getLong("creationTime"));

                                    commentList.add(mComment);
                                }
                                dto.setCommentList(commentList);

                                allShareMap.put(id, dto);
                            }

                            // Callers read the list at index 0 and the map at index 1, so this
                            // order must stay.
                            Object[] objectArray = new Object[2];
                            objectArray[0] = messageList;
                            objectArray[1] = allShareMap;

                            result = new Result(true, null, objectArray);
                        }
                        else
                        {
                            result = new Result(true, null);
                        }
                    }
                    else
                    {
                        result = new Result(false, obj.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e)
        {
            result = new Result(false, "请求异常");
        }
        return result;
    }
}
