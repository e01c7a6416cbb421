/*
 * Fetches the students of one class, with their head icons and account ids, from the server and
 * turns the JSON reply into a Result. doHttpRequest takes the class id from the first Params,
 * posts it to the class endpoint under the logged-in user's base URL, and maps each reply case to
 * a Result: an empty reply, a server-reported failure, a parse error, or a list of students that
 * may be empty. Only the loginedUser given to the constructor supplies that base URL.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.StudentAndParent;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentAndParentTask extends AbstractTask {

	private LoginedUser loginedUser;

	public GetStudentAndParentTask(Context context, LoginedUser loginedUser,
			boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		this.loginedUser = loginedUser;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Only params[0] is read, and its object must be a String or the cast throws.
		String classsId=(String)params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("classsId", classsId);
		String ret=HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+ "/clazz/getParentAndStudentByClassId.htm", paramsMap, classsId);
		Result result;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false, "返回信息错误");
		}else{
			try {
				JSONObject object=new JSONObject(ret);
				List<StudentAndParent> listStudentAndParent=new ArrayList<StudentAndParent>();
				// Only an explicit "0" counts as failure, so any other success value falls into
				// the list branch, not just "1".
				if ("0".equals(object.getString("success"))) {
					result = new Result(false, object.getString("message"));
				}else{
					// A reply without objectList still succeeds, carrying the empty list.
					if(object.has("objectList")){
						JSONArray jsonArray=object.getJSONArray("objectList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj=jsonArray.getJSONObject(i);
							StudentAndParent sap=new StudentAndParent();
							// getString throws if any element lacks headIcon, studentName or
							// accountId, so one bad entry turns the whole call into the
							// parse-error failure instead of being skipped.
							sap.setHeadIcon(obj.getString("headIcon"));
							sap.setName(obj.getString("studentName"));
							sap.setAccountId(obj.getString("accountId"));
							listStudentAndParent.add(sap);
						}
						result = new Result(true, null, listStudentAndParent);
					}else{
						result = new Result(true, null, listStudentAndParent);
					}
				}
			} catch (JSONException e) {
				LogUtils.error("",e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
