/*
 * Loads one page of column items of the given types and builds Column objects from the JSON reply.
 * onHttpRequest expects params[0] LoginedUser, params[1] the column types string, and params[2]
 * and params[3] the page size and page index as Integers. The endpoint comes from the custom
 * edition's WebsiteConfig rather than the user's own config, and the account id is sent only in
 * the logged-in edition. Missing optional fields default through getStringObjValue, so only a
 * missing columnList, message or success, or a bad "cc", fails the parse.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.DateUtils;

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
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据栏目类型分页获取栏目内容
 * 
 * 
 */
public class ColumnsByTypeAndPageTask extends MAbstractTask0 {

    /**
     * 构造函数
     * 
     * @param context
     * @param showProcess
     */
    public ColumnsByTypeAndPageTask(Context context, Boolean showProcess) {
        super(context, showProcess);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        // 得到已登录用户信息
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String columnTypesStr = (String) params[1].getObject();
        // Unboxing happens before the try, so a null in params[2] or params[3] throws out of the
        // method instead of becoming a failed Result.
        int pageSize = (Integer) params[2].getObject();
        int pageIndex = (Integer) params[3].getObject();

        Map<String, String> paramData = new HashMap<String, String>();
        // The user is cast from params[0] in every edition, but its account id is only read when
        // isLoginedEdition is true.
        if (ApplicationConfigHelper.isLoginedEdition(context)) {
            paramData.put("accountId", loginedUser.getAccountId());
        }
        paramData.put("columnTypesStr", columnTypesStr);
        // Page numbers go out as decimal strings, e.g. pageSize 20 and pageIndex 1 become "20" and
        // "1".
        paramData.put("pageSize", "" + pageSize);
        paramData.put("pageIndex", "" + pageIndex);
        try {
            // 获取数据
            String message = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/column/getColumnsByTypeAndPage.htm", paramData, "");

            if (Validators.isEmpty(message)) {
                return new Result(false, "连接服务器失败");
            } else {
                try {
                    JSONObject responseResult = new JSONObject(message);

                    if ("1".equals(responseResult.getString("success"))) {

                        List<Column> columns = new ArrayList<Column>();

                        // A success reply without "columnList" throws JSONException and yields the
                        // data-error result.
                        JSONArray columnList = responseResult.getJSONArray("columnList");
                        for (int i = 0; i < columnList.length(); i++) {
                            // A non-object element fails the cast with ClassCastException, which
                            // the outer catch turns into "请求异常".
                            JSONObject columnJson = (JSONObject) columnList.get(i);

                            Column column = new Column();
                            // Each string field falls back to "" when its key is absent, so a
                            // single incomplete item does not abort the page.
                            column.setId(getStringObjValue(columnJson, "id"));
                            column.setTitle(getStringObjValue(columnJson, "title"));
                            column.setSourceAuthor(getStringObjValue(columnJson, "sa"));
                            column.setDetailIntro(getStringObjValue(columnJson, "info"));
                            column.setPublishTime(DateUtils.string2DateTime(getStringObjValue(columnJson, "time")));
                            // "cc" defaults to 0 when absent, but a present non-numeric value
                            // throws JSONException and fails the whole page.
                            column.setClickedCount(columnJson.has("cc") ? columnJson.getInt("cc") : 0);
                            column.setPictureUrl(getStringObjValue(columnJson, "pic"));
                            column.setAppPictureUrl(getStringObjValue(columnJson, "apic"));
                            column.setRemark(getStringObjValue(columnJson, "remark"));
                            column.setSource(getStringObjValue(columnJson, "so"));

                            columns.add(column);
                        }

                        // The message is null and the payload is the list of this page's columns,
                        // which is empty for an empty array.
                        return new Result(true, null, columns);

                    } else {
                        return new Result(false, responseResult.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e("sxzy", e.getMessage());
                    return new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            Log.e("sxzy", String.valueOf(e.getMessage()), e);
            return new Result(false, "请求异常");
        }
    }

    /**
     * Returns the value for keyName, or "" when the key is absent or getString throws. The
     * exception is printed, not passed on.
     */
    private String getStringObjValue(JSONObject jsonArray, String keyName) {
        String val = "";

        try {
            if (jsonArray.has(keyName)) {
                val = jsonArray.getString(keyName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return val;
    }
}
