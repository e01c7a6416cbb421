/*
 * Retrieves the module groups and the titled app-name lists for terminal types "2,4", building two
 * maps for the caller. doHttpRequest reads a LoginedUser from params[0] only in the logged-in
 * edition, and posts to the custom edition's endpoint. groupList becomes a map from group name to
 * an EtohShowModule carrying id, name, description and logo. applist becomes a map from title to
 * modules holding only the app names. Both maps go back in one successful Result; missing arrays
 * simply give empty maps.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取其他栏目模块的地址等信息
 * 
 * 
 */
public class GetAllHejyAppUrlTask extends AbstractTask {

    /**
     * 构造函数
     * 
     * @param context
     */
    public GetAllHejyAppUrlTask(Context context, boolean showProcess) {
        super(context, showProcess);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Map<String, String> paramData = new HashMap<String, String>();
        // In editions without login, params is never read, so the caller may pass no Params at
        // all.
        if (ApplicationConfigHelper.isLoginedEdition(context)) {
            // 得到已登录用户信息
            LoginedUser loginedUser = (LoginedUser) params[0].getObject();
            paramData.put("accountId", loginedUser.getAccountId());
        }

        // 限定查询的终端类型
        paramData.put("terminalType", "2,4");

        // 获取数据
        String message = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/api/getAllHejyId.htm", paramData, "");

        if (StringUtils.isEmpty(message)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", message);

            try {
                JSONObject responseResult = new JSONObject(message);

                if ("1".equals(responseResult.getString("success"))) {

                    JSONArray groupList = null;
                    JSONArray appList = null;
                    // A missing "groupList" or "applist" is treated as an empty array, so a
                    // success reply lacking both yields two empty maps.
                    if (responseResult.has("groupList"))
                        groupList = responseResult.getJSONArray("groupList");
                    else
                        groupList = new JSONArray();
                    if (responseResult.has("applist"))
                        appList = responseResult.getJSONArray("applist");
                    else
                        appList = new JSONArray();

                    Map<String, EtohShowModule> groupMap = new HashMap<String, EtohShowModule>();
                    for (int i = 0; i < groupList.length(); i++) {
                        JSONObject groupJson = groupList.getJSONObject(i);

                        EtohShowModule addedAppListModule = new EtohShowModule();
                        // platProvinceTerminalId and pgroupName are required for every group; one
                        // group lacking either fails the whole reply with the data-error result.
                        String pgroupId = groupJson.getString("platProvinceTerminalId");
                        String pgroupName = groupJson.getString("pgroupName");
                        String logoUrl = groupJson.has("logoUrl") ? groupJson.getString("logoUrl") : "";
                        String desc = groupJson.has("pgroupDesc") ? groupJson.getString("pgroupDesc") : "";
                        addedAppListModule.setPgroupId(pgroupId);
                        addedAppListModule.setAppItemText(pgroupName);
                        addedAppListModule.setAppIntroduce(desc);
                        addedAppListModule.setLogoUrl(logoUrl);

                        // Groups are keyed by name, so a later group with the same name replaces
                        // an earlier one.
                        groupMap.put(pgroupName, addedAppListModule);
                    }
                    Map<String, List<EtohShowModule>> appMap = new HashMap<String, List<EtohShowModule>>();
                    for (int i = 0; i < appList.length(); i++) {
                        // A fresh list is made for each app entry, so titles never share module
                        // lists.
                        List<EtohShowModule> subList = new ArrayList<EtohShowModule>();
                        JSONObject appItem = appList.getJSONObject(i);
                        // An entry without "title" is stored under "". As with groups, a repeated
                        // title keeps only the last entry's list.
                        String title = appItem.has("title") ? appItem.getString("title") : "";
                        JSONArray list = null;
                        if (appItem.has("list"))
                            list = appItem.getJSONArray("list");
                        else
                            list = new JSONArray();
                        for (int j = 0; j < list.length(); j++) {
                            // Each element is read as a plain string name, and only that text is
                            // set on the module.
                            String appName = list.getString(j);
                            EtohShowModule showModule = new EtohShowModule();
                            showModule.setAppItemText(appName);
                            subList.add(showModule);
                        }
                        appMap.put(title, subList);
                    }
                    // The payloads are in order groupMap then appMap, and callers must read them
                    // in that order.
                    return new Result(true, null, groupMap, appMap);
                } else {
                    return new Result(false, responseResult.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
