/*
 * Loads the user's address book as a list of class groups, each holding the contacts the server
 * lists under it. The LoginedUser comes as the first Params entry. An optional second entry
 * carries a last-login time and also adds the needInviteInfo flag to the request. The reply's
 * objectClassList is walked group by group, each user object becomes an EtohUser, and the finished
 * list of Clazz objects is the Result's payload.
 */
package net.quatenex.szxy.nx.android.asynctask.personShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAddressBookTask extends AbstractTask {
	
	

	public ParentAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// Stays null when only one parameter is passed; in that case neither lastLogintime nor
		// needInviteInfo is sent.
		String lastLogintime = null;
		if(params.length>1){
			lastLogintime = (String) params[1].getObject();
		}
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("accountId", loginedUser.getAccountId());
		if( lastLogintime != null){
			args.put("lastLogintime", lastLogintime);
			args.put("needInviteInfo", "true");
		}
		
		
		Result result = null;
		try {
			String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getClassmateParentAndTeacher.htm", args, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(json);
				try {
					JSONObject _json = new JSONObject(json);
					if ("1".equals(_json.getString("success"))) {
						
						List<Clazz> classList = new ArrayList<Clazz>();
						JSONArray objectClassList = _json.getJSONArray("objectClassList");
						Clazz classEntity = null;
						// Each group needs classId, className and objectUserList. If any one is
						// missing it throws, and the whole load fails with the data-error message,
						// not just that group.
						for(int i=0 ; i < objectClassList.length() ; ++i ){
							JSONObject objClass = objectClassList.getJSONObject(i);
							classEntity = new Clazz();
							classEntity.setId(objClass.getString("classId"));
							classEntity.setName(objClass.getString("className"));
							JSONArray objectUserList = objClass.getJSONArray("objectUserList");
							// Groups with no users are skipped entirely. The returned list may
							// therefore hold fewer groups than the reply, and it is empty when
							// every group is empty.
							if(objectUserList.length()!=0){
								List<EtohUser> userList = new ArrayList<EtohUser>();
								EtohUser user = null;
								for(int j=0 ; j < objectUserList.length() ; ++j ){
									JSONObject objectUser = objectUserList.getJSONObject(j);
									user = new EtohUser();
									// Only the group named 任课教师 reads a subject from each user.
									// The 同班同学的家长 group sets it to an empty string, and any other
									// group leaves it unset.
									if("任课教师".equals(objClass.getString("className"))){
										user.setSubject(objectUser.getString("subject"));
									}
									if("同班同学的家长".equals(objClass.getString("className"))){
										user.setSubject("");
									}
									user.setUserId(objectUser.getString("id"));
									user.setName(objectUser.getString("name"));
									user.setPhone(objectUser.getString("phone"));
									// ownerType must be an integer in the reply. The other user
									// fields read here are required as well, and one missing value
									// fails the whole load.
									user.setOwnerType(objectUser.getInt("ownerType"));
									user.setSex(objectUser.getString("sex"));
									user.setAccountId(objectUser.getString("accountId"));
									user.setHeadIconUrl(objectUser.getString("headIcon"));
									// isInvited is optional and defaults to false when the server
									// omits it.
									user.setInvited(objectUser.has("isInvited") ? objectUser.getBoolean("isInvited") : false);
									userList.add(user);
								}
								classEntity.setEtohUserList(userList);
								classList.add(classEntity);
							}
						}
						result = new Result(true, null, classList);
						
					} else {
						result = new Result(false, _json.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
		        }
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}
		return result;
	}

}
