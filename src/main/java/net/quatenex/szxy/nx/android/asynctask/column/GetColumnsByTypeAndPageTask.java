/*
 * Fetches one page of columns of the requested types and returns them as a List<Column> in the
 * Result payload, without touching local storage. onHttpRequest sends the type string, the page
 * size and the page index, plus the account id in the logged-in edition. It reads each field
 * through getStringObjValue, so an absent key becomes "" instead of failing the whole page.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetColumnsByTypeAndPageTask extends MAbstractTask0 {

	public GetColumnsByTypeAndPageTask(Context context, Boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		// The expected params order is LoginedUser, type string, page size and page index. The
		// casts and unboxing happen before the try, so their failures are not caught here.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String columnTypesStr = (String) params[1].getObject();
		int pageSize = (Integer) params[2].getObject();
		int pageIndex = (Integer) params[3].getObject();
		
		Map<String, String> paramMap = new HashMap<String, String>();
		
		// The user is cast for every call but is dereferenced only in the logged-in edition.
		if(ApplicationConfigHelper.isLoginedEdition(context)){
			paramMap.put("accountId", loginedUser.getAccountId());
		}
		paramMap.put("columnTypesStr", columnTypesStr);
		// Numbers are sent as decimal strings, for example page size 10 becomes "10".
		paramMap.put("pageSize", pageSize + "");
		paramMap.put("pageIndex", pageIndex + "");
		
		try {
			String result;
			result = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/column/getColumnsByTypeAndPage.htm", paramMap, "");
			if(Validators.isEmpty(result)){
				return new Result(false, "连接服务器失败");
			}
			
			try{
				JSONObject object = new JSONObject(result);
				if (!"1".equals(object.getString("success"))) {
					return new Result(false, object.getString("message"));
				}else{
					List<Column> columns = new ArrayList<Column>();
					JSONArray array = object.getJSONArray("columnList");
					for(int i=0; i < array.length(); i++){
						JSONObject columnObject = (JSONObject) array.get(i);
						Column column = new Column();
						
						column.setId(getStringObjValue(columnObject,"id"));
						column.setTitle(getStringObjValue(columnObject,"title"));
						column.setSourceAuthor(getStringObjValue(columnObject,"sa"));
						column.setDetailIntro(getStringObjValue(columnObject,"info"));
						// A missing "time" passes "" to string2DateTime.
						column.setPublishTime(DateUtils.string2DateTime(getStringObjValue(columnObject, "time")));
						// A missing click count defaults to 0. A present but non-numeric value
						// throws JSONException.
						column.setClickedCount(columnObject.has("cc") ? columnObject.getInt("cc") : 0);
						column.setPictureUrl(getStringObjValue(columnObject,"pic"));
						
						columns.add(column);
					}
					return new Result(true, null, columns);
				}
			}catch (JSONException e) {
	            Log.e("sxzy", e.getMessage());
	            return new Result(false, "服务器返回数据错误");
	        }
			
		} catch (Exception e) {
			Log.e("sxzy", String.valueOf(e.getMessage()), e);
			return new Result(false, "请求异常");
		}
	}
	
	/**
	 * Returns "" when the key is absent. The has check means the catch handles only a failing
	 * getString on a present key, which also leaves "".
	 */
	private String getStringObjValue(JSONObject column, String key) {
        String value = "";
        try {
            value = column.has(key) ? column.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

}
