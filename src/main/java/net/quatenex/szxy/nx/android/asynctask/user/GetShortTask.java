/*
 * Returns a shortened URL as a String, or an unsuccessful Result with a message when the response
 * is empty or its JSON is malformed. The long URL and an app key go out as form fields, and the
 * first url_short value is read back; null is passed where the account-bound tasks pass an account
 * id.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shortens a long URL through the Weibo short URL API (the shorturl.url system property when set). params[0] must
 * hold the long URL as a String.
 */
public class GetShortTask extends AbstractTask {
    
	public GetShortTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}
	
	@Override           
	protected Result doHttpRequest(Params... params) {
		Map<String, String> queryParas = new HashMap<String, String>();
		queryParas.put("source", "YOUR_WEIBO_APP_KEY");
		queryParas.put("url_long", (String)params[0].getObject());
		String resultStr = HttpUtils.requestURLPost(System.getProperty("shorturl.url", "https://api.weibo.com/2/short_url/shorten.json"),
				queryParas, null);
		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", resultStr);
		
		JSONObject json = null;
		String shortUrl;
		try {
			json = new JSONObject(resultStr);
			// Only the first element of urls is read; an empty array makes getJSONObject(0) throw,
			// which lands in the catch as a data error.
			JSONArray jsonArray = json.getJSONArray("urls");
			json = jsonArray.getJSONObject(0);
			shortUrl = json.getString("url_short");
			// The short URL String itself is the Result value.
			return new Result(true, null, shortUrl);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}
}
