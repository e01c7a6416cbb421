/*
 * Loads groups of content columns for the requested column types and returns them as a map from
 * column type to the list of columns in that group. The server base URL comes from the app's
 * custom-edition config rather than from the logged-in user. The account and region come from a
 * LoginedUser passed as params[0]. Missing optional fields in each column fall back to empty
 * strings, zero or the current date, so only the package-level structure of the reply is strictly
 * required.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.winupon.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEtohColumnMapTask extends AbstractTask {

    private final Context context;

    /**
     * Sent unchanged as columnTypesStr; this class does not split or check it.
     */
    private final String columnTypesStr;
    /**
     * Sent as the num parameter. The constructors that omit it leave it at 0, so the server then
     * receives "0".
     */
    private int num;

    public GetEtohColumnMapTask(Context context, String columnTypesStr) {
        super(context);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }

    public GetEtohColumnMapTask(Context context, String columnTypesStr, int num) {
        super(context);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
        this.num = num;
    }

    public GetEtohColumnMapTask(Context context, boolean isShow, String columnTypesStr) {
        super(context,isShow);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected Result doHttpRequest(Params... params) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        WebsiteConfig websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("columnTypesStr", columnTypesStr);
        // Only the first four characters of the region id are sent, so "abcdef12" gives "abcd". A
        // region id shorter than four characters makes substring throw before any request is made.
        paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4));
        paramsMap.put("num", "" + num);
        // No key is passed as the third argument here, unlike the tasks that pass an account id.
        String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumns.htm", paramsMap, null);
        Result result;

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            JSONObject obj;
            try {
                obj = new JSONObject(ret);
                // Any success value other than the string "1" fails with the server's own message,
                // which must then be present in the reply.
                if (!"1".equals(obj.getString("success"))) {
                    result = new Result(false, obj.getString("message"));
                } else {
                    Map<Integer, List<Column>> columnMap = new HashMap<Integer, List<Column>>();
                    JSONObject columnPackageObj;
                    // columnPackageArray, and each package's columnType and columnArray, are
                    // required. A missing one raises JSONException and fails the whole request.
                    JSONArray columnPackageArray = obj.getJSONArray("columnPackageArray");
                    for (int i = 0; i < columnPackageArray.length(); i++) {
                        columnPackageObj = (JSONObject) columnPackageArray.get(i);

                        List<Column> columnList = new ArrayList<Column>();
                        int columnType = columnPackageObj.getInt("columnType");
                        JSONArray columnArray = columnPackageObj.getJSONArray("columnArray");
                        for (int j = 0; j < columnArray.length(); j++) {
                            JSONObject columnObj = (JSONObject) columnArray.get(j);
                            Column column = new Column();
                            column.setColumnType(columnType);
                            // These keys are optional: a missing string becomes "" and a missing
                            // clickedCount becomes 0.
                            column.setId(columnObj.has("id") ? columnObj.getString("id") : "");
                            column.setPictureUrl(columnObj.has("pictureUrl") ? columnObj.getString("pictureUrl") : "");
                            column.setTitle(columnObj.has("title") ? columnObj.getString("title") : "");
                            column.setContent(columnObj.has("content") ? columnObj.getString("content") : "");
                            column.setRemark(columnObj.has("remark") ? columnObj.getString("remark") : "");
                            column.setSource(columnObj.has("source") ? columnObj.getString("source") : "");
                            column.setSourceAuthor(columnObj.has("sourceAuthor") ? columnObj.getString("sourceAuthor") : "");
                            column.setThirdPartUrl(columnObj.has("thirdPartUrl") ? columnObj.getString("thirdPartUrl") : "");
                            column.setClickedCount(columnObj.has("clickedCount") ? columnObj.getInt("clickedCount") : 0);
                            column.setOrderNum(columnObj.has("orderNum") ? columnObj.getString("orderNum") : "");
                            column.setNickname(columnObj.has("nickname") ? columnObj.getString("nickname") : "");
                            // Without publishTime, the current date is formatted to a string and
                            // parsed back, so such columns carry today's date.
                            column.setPublishTime(DateUtils.string2Date(columnObj.has("publishTime") ? columnObj.getString("publishTime") : DateUtils.currentDate2String()));
                            columnList.add(column);
                        }

                        // Packages with the same columnType overwrite each other, so the last one
                        // in the array wins in the map.
                        columnMap.put(columnType, columnList);
                    }

                    result = new Result(true, null, columnMap);
                }
            } catch (JSONException e) {
                // Only JSONException is caught here; other exceptions are not turned into a Result
                // by this method.
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }

        }

        return result;
    }

}
