/*
 * Asks the server for the sign-in state of each student in one class for one schedule and returns
 * them as a list of ElecSignState. The logged-in user supplies both the base URL and the account
 * id sent with the request. An empty reply, a false success flag, malformed JSON and exceptions
 * raised inside the try block each yield a failed Result instead of propagating.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.extend.ElecSignState;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassSignTask  extends MAbstractTask<List<ElecSignState>>{
	
	public GetClassSignTask(Context context) {
		super(context);
	}

	

	@Override
	protected Result<List<ElecSignState>> onHttpRequest(Object... params) {

		// Arguments must be the logged-in user, the class id and the schedule id in that order;
		// these casts run outside the try, so wrong types or a short array throw instead of giving
		// a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String classId=(String) params[1];
		String scheduleId=(String) params[2];
		Result<List<ElecSignState>> result = null;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("classId", classId);
		paramsMap.put("scheduleId", scheduleId);
		try{
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/clazz/getClassSignState.htm", paramsMap, loginedUser.getAccountId());
			if(Validators.isEmpty(ret)){
				result = new Result<List<ElecSignState>>(false, "连接服务器失败");
			}else{
				LogUtils.debug(ret);
				try{
					JSONObject obj = new JSONObject(ret);
					if("1".equals(obj.getString("success"))){
						List<ElecSignState>  eSignList =new ArrayList<ElecSignState>(); 
						JSONArray eSignArray=obj.getJSONArray("objectList");
						// An empty objectList still gives a successful Result with an empty list;
						// a missing key makes getJSONArray throw and ends in the data-error
						// branch.
						if(eSignArray!=null && eSignArray.length()>0){
							for(int i=0;i<eSignArray.length();i++){
								JSONObject eSignObj=eSignArray.getJSONObject(i);
								ElecSignState eSign=new ElecSignState();
								// Each entry must carry all five fields; one missing field fails
								// the whole list, not just that entry.
								eSign.setStatus(eSignObj.getInt("status"));
								eSign.setHeadIcon(eSignObj.getString("headIcon"));
								eSign.setName(eSignObj.getString("studentName"));
								eSign.setAccountId(eSignObj.getString("accountId"));
								eSign.setClassId(eSignObj.getString("classId"));
								eSignList.add(eSign);
							}
						}
						result = new Result<List<ElecSignState>>(true, null, eSignList);
					}else{
						// The server's own message is passed through; if the reply lacks it,
						// getString throws and the data-error message is used.
						result = new Result<List<ElecSignState>>(false, obj.getString("message"));
					}
				}catch(JSONException e){
					LogUtils.error(e);
					result = new Result<List<ElecSignState>>(false, "服务器返回数据错误");
				}
			}
		}catch(Exception e){
			LogUtils.error(e);
			result = new Result<List<ElecSignState>>(false, "请求异常");
		}
		return result;
	}
}
