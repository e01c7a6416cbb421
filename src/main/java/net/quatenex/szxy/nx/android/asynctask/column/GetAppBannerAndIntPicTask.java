/*
 * Downloads the startup, alert and banner image columns, caches each type locally only when its
 * content hash changed, and returns the picture URL of the first stored startup-image column.
 * doHttpRequest turns each short-keyed JSON entry into a Column and filters it by login state. It
 * then calls saveColumnData once per type on the same combined list. Finally it reads the startup
 * images back from the database, so an unchanged cache still yields a URL.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.db.ColumnDaoAdapter;
import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppBannerAndIntPicTask extends AbstractTask {
    public GetAppBannerAndIntPicTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Result result = null;

        // params[0] is the account id as a String. It only scopes local reads and writes and is
        // not sent to the server.
        String accountId = (String) params[0].getObject();
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("platformType", "4");

        String res = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/column/getAppBannerAndInitPic.htm", paramMap, "");

        if (StringUtils.isEmpty(res)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", res);

            try {
                JSONObject object = new JSONObject(res);

                if (!"1".equals(object.getString("success"))) {
                    result = new Result(false, object.getString("message"));
                } else {
                    List<Column> columns = new ArrayList<Column>();

                    String prefix = object.getString("prefix");
                    JSONArray array = object.getJSONArray("columnList");
                    int length = array.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject columnObject = (JSONObject) array.get(i);

                        Column column = new Column();
                        // Every key from "id" to "h" is required. One missing key throws
                        // JSONException, and the whole call fails before anything is saved.
                        column.setId(columnObject.getString("id"));
                        column.setColumnType(columnObject.getInt("t"));
                        column.setContent(columnObject.getString("c"));
                        column.setSource(columnObject.getString("s"));
                        column.setSourceAuthor(columnObject.getString("a"));
                        column.setRemark(columnObject.getString("r"));
                        // Example: prefix "P/" with p "a.jpg" gives "P/a.jpg". An empty p gives ""
                        // and is not prefixed.
                        column.setPictureUrl(!Validators.isEmpty(columnObject.getString("p")) ? prefix + columnObject.getString("p") : "");
                        column.setNeedToken(columnObject.getInt("to"));
                        column.setOrderNum(columnObject.getInt("o"));
                        column.setTitle(columnObject.getString("ti"));
                        column.setChannelPlace(columnObject.getInt("cp"));
                        column.setHashCode(columnObject.getString("h"));
                        String intro = "";

                        // "intro" is optional and defaults to "", which always passes the filter
                        // below.
                        if(columnObject.has("intro")){
                            intro = columnObject.getString("intro");
                        }

                        column.setIntro(intro);
                        boolean isLogin = ApplicationConfigHelper.isLoginedEdition(context);
                        if(isLogin){
                            LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(context);
                            // In the logged-in edition, only entries whose intro is exactly "1"
                            // are dropped, and only for users whose apply state is false. The
                            // other edition keeps every entry. The user info is fetched again for
                            // each entry.
                            if(loginedUser.isApplyState() || Validators.isEmpty(intro) || !intro.equals("1")){
                                columns.add(column);
                            }
                        }else{
                            columns.add(column);
                        }

                    }
                    //保存栏目数据
                    ColumnDaoAdapter adapter = DaoFactory.getColumnDaoAdapter();
                    // Each call picks out only its own type from the combined list, so entries of
                    // any other type are never stored.
                    saveColumnData(accountId, adapter, columns, ColumnTypeEnum.APP_INIT_IMAGE.getValue());
                    saveColumnData(accountId, adapter, columns, ColumnTypeEnum.APP_ALERT_IMAGE.getValue());
                    saveColumnData(accountId, adapter, columns, ColumnTypeEnum.BANNER_IMAGES.getValue());
                    //返回数据
                    List<Column> columnList = adapter.getColumnList(ColumnTypeEnum.APP_INIT_IMAGE.getValue(), accountId);
                    if (!Validators.isEmpty(columnList)) {
                        Column cl = columnList.get(0);
                        if(cl != null && !Validators.isEmpty(cl.getPictureUrl())){
                            result = new Result(true, null, cl.getPictureUrl());
                        }else{
                            // When the first stored column has no picture URL, the method returns
                            // null rather than a Result.
                            result = null;
                        }
                    }else{
                        // No stored startup image is still a success, with an empty URL as the
                        // payload.
                        result = new Result(true, null, "");
                    }
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }

        return result;
    }

    /**
     * Detects change by concatenating the per-column hashes of the stored and the fresh lists and
     * comparing the two strings. The comparison is order-sensitive: stored h1,h2 against fresh
     * h2,h1 gives "h1h2" versus "h2h1", which triggers a rewrite.
     */
    private void saveColumnData(String accountId, ColumnDaoAdapter adapter, List<Column> columns, int columnType) {
        StringBuffer hash1 = new StringBuffer();
        StringBuffer hash2 = new StringBuffer();

        // The order of olds is whatever getColumnList returns, and that order feeds hash1.
        List<Column> olds = adapter.getColumnList(columnType, accountId);
        List<Column> temp = new ArrayList<Column>();
        // 获取数据库中栏目的hash值
        if (!Validators.isEmpty(olds)) {
            for (Column col : olds) {
                hash1.append(col.getHashCode());
            }
        }

        // 获取从服务器新获取过来的栏目列表
        for (Column col : columns) {
            if (columnType == col.getColumnType()) {
                hash2.append(col.getHashCode());
                temp.add(col);
            }
        }

        // 如果之前本地没有保存过，或者保存过，但是数据被更新过，那么就重新保存
        if (!hash1.toString().equals(hash2.toString())) {
            adapter.addBatchColumnListAndClear(columnType, temp, accountId);
        }
    }
}
