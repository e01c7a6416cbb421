/*
 * Posts one ClassPhoto's fields as form parameters to the server's addClassPhoto endpoint and
 * turns the reply into a Result. An empty reply, a success flag other than "1" and unparseable
 * JSON each become a failure with its own fixed message.
 */
package net.quatenex.szxy.nx.android.asynctask.classPhoto;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassPhotoTask extends AbstractTask{

	/**
	 * Supplies only the website configuration used to build the request URL; the user id sent with
	 * the request comes from the photo itself.
	 */
	private final LoginedUser loginedUser;

	public AddClassPhotoTask(Context context, LoginedUser loginedUser) {
		super(context, false);
		this.loginedUser = loginedUser;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The first Params must wrap a ClassPhoto; any other entries are ignored.
		ClassPhoto classPhoto = (ClassPhoto) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", classPhoto.getId());
		paramsMap.put("userId", classPhoto.getUserId());
		// Numeric fields are turned into text by string concatenation, because the form map holds
		// only strings.
		paramsMap.put("type", classPhoto.getType()+"");
		paramsMap.put("content", classPhoto.getContent());
		paramsMap.put("classId", classPhoto.getClassId());
		paramsMap.put("userName", classPhoto.getUserName());
		paramsMap.put("ownerType", classPhoto.getOwnerType()+"");
		paramsMap.put("picTip", classPhoto.getPicTip());
		String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/extend/addClassPhoto.htm", paramsMap, classPhoto.getUserId());
		
		Result result = null;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false, "连接服务器失败");
		}else{
			Log.d("sxzy", ret);
			try{
				JSONObject obj = new JSONObject(ret);
				// If the reply has no success key, getString throws and the catch below reports a
				// data error instead of a plain failure.
				if("1".equals(obj.getString("success"))){
					result = new Result(true, "分享成功");
				}else{
					result = new Result(false, "分享失败");
				}
			}catch(JSONException e){
				LogUtils.error(e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
}
