/*
 * Fetches the columns of one type from the server with a form POST and turns each JSON entry into
 * an EduNews, which is returned inside a successful Result. Every expected failure ends as a false
 * Result with a fixed or server-supplied message instead of an exception: an empty reply, a
 * "success" value other than "1", or JSON that lacks a required key or cannot be parsed.
 */
package net.quatenex.szxy.nx.android.model.https;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.EduNews;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColumnModel {
    /**
     * columnType is sent as its decimal text, so 3 becomes "3". The null third argument means no
     * account id is passed with the request.
     */
    public static Result<Object> getColumnListsV3(WebsiteConfig websiteConfig, int columnType, Context context){
        Result top10;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("columnType"  , columnType+"");
        String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnListV3.htm",
                paramsMap, null);
        // A null or empty reply is treated as a failed connection, and the method returns without
        // trying to parse anything.
        if (StringUtils.isEmpty(ret)) {
            top10 = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                String success = obj.getString("success");
                // Success is decided by a string comparison, so only "1" counts. A reply of "0"
                // returns the server's own message. If "success" or "message" is missing,
                // getString throws and the catch below handles it.
                if (!"1".equals(success)) {
                    top10 = new Result(false, obj.getString("message"));
                } else {
                    ArrayList<EduNews> itemList = new ArrayList<EduNews>();
                    JSONArray objectList = obj.getJSONArray("columnList");
                    for (int i = 0, n = objectList.length(); i < n; i++) {
                        JSONObject object = ((JSONObject) objectList.get(i));
                        // id and type are required, so one entry missing either key throws and the
                        // whole list is discarded. A missing publishTime or modifyTime falls back
                        // to the current date string, which means "now". The other text fields
                        // fall back to "".
                        EduNews news = new EduNews(object.getString("id"),
                                DateUtils.string2DateTime(object.has("publishTime") ? object
                                        .getString("publishTime") : DateUtils.currentDate2String()),
                                object.has("title") ? object.getString("title") : "", DateUtils.string2DateTime(object
                                .has("modifyTime") ? object.getString("modifyTime") : DateUtils
                                .currentDate2String()), object
                                .has("pictureUrl") ? object.getString("pictureUrl") : "", object.has("content") ? object
                                .getString("content") :"",
                                object.has("source") ? object.getString("source") : "",
                                object.has("remark") ? object.getString("remark") : "" ,
                                object.getInt("type"));
                        itemList.add(news);
                    }
                    top10 = new Result(true, null, itemList);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                top10 = new Result(false, "服务器返回错误");
            }
        }
        return top10;
    }
}
