/*
 * Fetches the pictures to show for one column type and returns them as Column objects. No
 * logged-in user is needed. params[0] wraps only the column type, and the server URL comes from
 * the website config picked by ApplicationConfigHelper.getCustomEdition(). The columnList array in
 * the JSON reply is mapped entry by entry and returned in a successful Result.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetColumnPicsTask extends AbstractTask {

    private final Context context;

    public GetColumnPicsTask(Context context, boolean isShow) {
        super(context, isShow);
        this.context = context;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap an Integer; a null fails on unboxing with a NullPointerException.
        int columnType = (Integer) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The type is sent as decimal text, so 3 becomes "3".
        paramsMap.put("columnType", "" + columnType);
        // Only APP_INIT_IMAGE sends channelPlace "0"; every other type sends "11".
        if (columnType == ColumnTypeEnum.APP_INIT_IMAGE.getValue()) {
            paramsMap.put("channelPlace", "0");
        } else {
            paramsMap.put("channelPlace", "11");
        }
        paramsMap.put("platformType", "4");

        // The config is looked up through a new WebsiteConfigModel on every call, not read from a
        // user.
        WebsiteConfig websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

        // There is no account id here, so an empty string is passed as the last argument.
        String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getShowPicByColumnType.htm", paramsMap, "");
        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Any success value other than "1" returns the server's message in a failed
                // Result.
                if (!"1".equals(obj.getString("success"))) {
                    result = new Result(false, obj.getString("message"));
                } else {
                    List<Column> columnList = new ArrayList<Column>();
                    Column column;
                    JSONObject object;
                    JSONArray columnArray = obj.getJSONArray("columnList");
                    int n = columnArray.length();
                    for (int i = 0; i < n; i++) {
                        object = (JSONObject) columnArray.get(i);
                        column = new Column();
                        column.setId(object.getString("id"));
                        column.setTitle(object.getString("title"));
                        column.setPictureUrl(object.getString("pictureUrl"));
                        // id, title, pictureUrl and remark are all required. A missing one throws
                        // JSONException and fails the whole list.
                        column.setRemark(object.getString("remark"));
                        // needToken is an integer flag: 1 sets it, and any other value clears it.
                        column.setNeedToken(object.getInt("needToken") == 1);
                        columnList.add(column);
                    }

                    result = new Result(true, null, columnList);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }

        return result;
    }

}
