/*
 * Fetches the parent's address book and rebuilds it as a list of Clazz groups, each holding the
 * EtohUser contacts listed under it. The reply's objectClassList is walked in order, and each
 * group's objectUserList is mapped field by field. Two groups, chosen by an exact className match,
 * get a display string in the subject field. JSON errors and all other exceptions are caught at
 * separate levels, so each yields its own fixed failure message.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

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

/** 
 * @ClassName: ParentAddressBookTask 
 * @Description: 家长获取通讯录
 */
public class ParentAddressBookTask extends AbstractTask {

	public ParentAddressBookTask(Context context, boolean needShowProgressDialog) {
		super(context, needShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		// The outer try catches anything the inner JSONException handler does not, such as a
		// runtime failure in the request or while building contacts. It turns that into a fixed
		// request-exception result.
		try{
			String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getClassmateParentAndTeacher.htm", map, loginedUser.getAccountId());
			if (StringUtils.isEmpty(response)) {
				return new Result(false, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
			}
			LogUtils.debug(response);
			try {
				JSONObject jsonObj = new JSONObject(response);
				if ("1".equals(jsonObj.getString("success"))) {
					
					List<Clazz> clazzList = new ArrayList<Clazz>();
					JSONArray objectClassList = jsonObj.getJSONArray("objectClassList");
					for (int index = 0; index < objectClassList.length(); index++) {
						JSONObject clazzObject = objectClassList.getJSONObject(index);
						
						Clazz clazz = new Clazz();
						clazz.setId(clazzObject.getString("classId"));
						clazz.setName(clazzObject.getString("className"));
						
						JSONArray userList = clazzObject.getJSONArray("objectUserList");
						List<EtohUser> etohUserList = new ArrayList<EtohUser>();
						for (int i = 0; i < userList.length(); i++) {
							JSONObject etohUserObject = userList.getJSONObject(i);
							
							EtohUser etohUser = new EtohUser();
							// In the group whose className equals this fixed literal, the
							// contact's subject comes from its own "subject" key, so that key must
							// be present there.
							if("\u4efb\u8bfe\u6559\u5e08".equals(clazzObject.getString("className"))){
								etohUser.setSubject(etohUserObject.getString("subject"));
							}
							// In this other fixed-name group, subject gets a masked copy of the
							// phone. When the phone has more than 8 characters, characters 3 to 7
							// are replaced by five asterisks: for "13812345678", substring(3, 8)
							// is "12345", giving "138*****678". String.replace swaps every
							// occurrence of that slice, not only the one at index 3. Shorter
							// phones are stored unmasked.
							if("\u540c\u73ed\u540c\u5b66\u7684\u5bb6\u957f".equals(clazzObject.getString("className"))){
								if(etohUserObject.getString("phone").length()>8){
									etohUser.setSubject(etohUserObject.getString("phone").replace(etohUserObject.getString("phone").substring(3, 8),"*****"));
								}else{
									etohUser.setSubject(etohUserObject.getString("phone")==null?"":etohUserObject.getString("phone"));
								}
							}
							
							etohUser.setUserId(etohUserObject.getString("id"));
							etohUser.setName(etohUserObject.getString("name"));
							// The phone field keeps the full, unmasked number; only subject holds
							// the masked form.
							etohUser.setPhone(etohUserObject.getString("phone"));
							etohUser.setOwnerType(etohUserObject.getInt("ownerType"));
							etohUser.setSex(etohUserObject.getString("sex"));
							etohUser.setAccountId(etohUserObject.getString("accountId"));
							// headIcon is read with getString, so a contact without that key
							// aborts the whole parse into the data-error result.
							etohUser.setHeadIconUrl(etohUserObject.getString("headIcon"));
							
							etohUserList.add(etohUser);
						}
						clazz.setEtohUserList(etohUserList);
						
						clazzList.add(clazz);
					}
					// Groups and contacts keep the server's order. An empty objectClassList still
					// gives a successful result with an empty list.
					return new Result(true, null, clazzList);
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
			}
			return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
		}catch (Exception e) {
			return new Result(false, "\u8bf7\u6c42\u5f02\u5e38");
		}
	}

}
