/*
 * Loads the messages a teacher sent to a parent, either those of one given date or one page of the
 * inbox, grouped by date. The constructor fixes the mode and page number. doHttpRequest posts the
 * account id plus either the date from the second task parameter or the page index to the matching
 * endpoint. It turns each messageArray element into a map holding the date string and its
 * MessageDto list, plus the current page index when the server sends a nonzero pi. An empty reply,
 * a success value of "0" and malformed JSON each give a failure Result.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取老师对家长说
 * */
public class TeaSaidForParentTask extends AbstractTask {
	/**
	 * Chooses the endpoint. True posts dateTime to getMessageForDay.htm and ignores pageIndex,
	 * while false posts pageIndex to getInbox4Parent.htm.
	 */
	private final boolean isForDay;
	private int pageIndex;
	public TeaSaidForParentTask(Context context, boolean showProgressDialog, boolean isForDay,int pageIndex) {
		super(context, showProgressDialog);
		this.isForDay = isForDay;
		this.pageIndex = pageIndex;
	}

	@Override
	protected Result doHttpRequest(Params... params) {

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String userId = loginedUser.getAccountId();

		String httpResult = "";
		String webSite = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", userId);
		if (isForDay) {
			// In day mode the caller must pass the date string as the object of a second Params,
			// and it is forwarded unchanged as dateTime.
			paramsMap.put("dateTime", (String) params[1].getObject());
			httpResult = HttpUtils.requestURLPost(webSite
					+ "/message/getMessageForDay.htm", paramsMap, userId);
		}
		else {
			paramsMap.put("pageIndex", pageIndex+"");
			httpResult = HttpUtils.requestURLPost(webSite
					+ "/message/getInbox4Parent.htm", paramsMap, userId);
		}

		Result result = null;
		if (StringUtils.isEmpty(httpResult)) {
			result = new Result(false, "返回信息错误");
		}
		else {
			LogUtils.debug(httpResult);
			try {
				JSONObject jsonObject = new JSONObject(httpResult);
				String successStr = jsonObject.getString("success");
				List<Object> data = new ArrayList<Object>();
				// Only "0" is treated as failure; any other success value goes on to parse the
				// messages.
				if ("0".equals(successStr)) {
					result = new Result(false, "返回信息错误");
				}
				else {
					// isNull is true both when messageArray is absent and when it is JSON null,
					// and either case returns a successful empty list.
					if (jsonObject.isNull("messageArray")) {
						result = new Result(true, null, data);
						return result;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("messageArray");
					int pagerIndex = 0;
					// pi is optional and stays 0 when absent. Because 0 also suppresses
					// currentPageIndex below, a reply with pi 0 looks the same as one without pi.
					if (jsonObject.has("pi")) {
						pagerIndex = jsonObject.getInt("pi");
					}
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							JSONArray jSONArray = jsonObj.getJSONArray("message");
							Map<String, Object> map = new HashMap<String, Object>();
							List<MessageDto> dtos = new ArrayList<MessageDto>();
							for (int j = 0; j < jSONArray.length(); j++) {
								JSONObject tempObj = jSONArray.getJSONObject(j);
								MessageDto messageDto = new MessageDto();
								messageDto.setMessageId(tempObj.getString("messageId"));
								messageDto.setMsgType(tempObj.getInt("messageType"));
								messageDto.setSenderName(tempObj.getString("senderName"));
								messageDto.setTitle(tempObj.getString("title"));
								messageDto.setRealContent(tempObj.getString("content"));
								messageDto.setSendTime(tempObj.getString("time"));
								messageDto.setNeedSms(tempObj.getBoolean("needSms"));
								messageDto.setRead(tempObj.getBoolean("read"));
								// The homework, voice and picture fields are optional and default
								// to 0 or an empty string. The fields above them are required, and
								// a missing one fails the whole reply.
								messageDto.setHomeWorkType(tempObj.has("homeWorkType") ? tempObj.getInt("homeWorkType") : 0);
								messageDto.setVoiceUrl(tempObj.has("homeWorkVoiceUrl") ? tempObj.getString("homeWorkVoiceUrl") : "");
								messageDto.setVoiceLength(tempObj.has("homeWorkVoiceLength") ? tempObj.getInt("homeWorkVoiceLength") : 0);
								messageDto.setPicsUrl(tempObj.has("picsUrl") ? tempObj.getString("picsUrl") : "");
								messageDto.setImageUrlPre(tempObj.has("imageUrlPre") ? tempObj.getString("imageUrlPre") : "");
								dtos.add(messageDto);
							}
							map.put("date", jsonObj.getString("date"));
							map.put("messageDtoList", dtos);
							// For example, pi 3 adds currentPageIndex 3 to every date map built
							// from this reply.
							if(pagerIndex != 0) {
								map.put("currentPageIndex", pagerIndex);
							}
							
							data.add(map);
						}
					}
					result = new Result(true, null, data);
				}
			}
			catch (JSONException e) {
				// Only JSONException is caught; other exceptions from the HTTP call or the
				// parameter casts leave this method.
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
