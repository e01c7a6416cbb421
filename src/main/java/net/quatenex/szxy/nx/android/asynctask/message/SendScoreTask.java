/*
 * Asks the server to send exam scores by text message for one class and returns the outcome as a
 * Result<String>. doHttpRequest takes nine raw positional arguments from the library AbstractTask.
 * It converts the Integer and Booleans to strings and adds platformType "4". It posts the form to
 * the sendScore path under the user's Etoh base URL. The JSON reply is mapped the same way as the
 * other send tasks: "1" means success, and anything else, including failures, becomes a failed
 * Result.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发短信成绩
 *
 */
public class SendScoreTask extends AbstractTask<String> {

	public SendScoreTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// Order matters: user, exam type, exam id, class id, subject-id string, signature, then
		// the zero-score, average-score and remark flags. Each of the four boxed values must be
		// non-null, since toString is called on them before the try.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Integer examType = (Integer)params[1];
		String examId = (String)params[2];
		String classId = (String)params[3];
		String subjectIds = (String)params[4];
		String smsSign = (String)params[5];
		Boolean isSendZeroScore = (Boolean)params[6];
		Boolean isSendAverageScore = (Boolean)params[7];
		Boolean isSendRemark = (Boolean)params[8];
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		// Integer.toString sends the decimal text, for example an exam type of 2 becomes "2".
		requestParams.put("examTypeStr", examType.toString());
		requestParams.put("examId", examId);
		requestParams.put("classId", classId);
		requestParams.put("subjectIdsStr", subjectIds);
		requestParams.put("smsSign", smsSign);
		// Each flag is sent as "true" or "false" under a key ending in "Str".
		requestParams.put("isSendZeroScoreStr", isSendZeroScore.toString());
		requestParams.put("isSendAverageScoreStr", isSendAverageScore.toString());
		requestParams.put("isSendRemarkStr", isSendRemark.toString());
		requestParams.put("platformType", "4");
		
		Result<String> result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/sendScore.htm", requestParams, loginedUser.getAccountId());
			if(StringUtils.isEmpty(jsonStr)){
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String success = jsonObject.getString("success");
					if("1".equals(success)){
						result = new Result<String>(true, jsonObject.getString("message"));
					} else {
						result = new Result<String>(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<String>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any exception from the POST or the URL lookup ends here and loses its detail, unlike
			// JSON errors, which are logged first.
			result = new Result<String>(false, "请求异常");
		}
		
		return result;
	}

}
