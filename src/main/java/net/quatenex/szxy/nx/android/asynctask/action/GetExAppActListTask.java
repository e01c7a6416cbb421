/*
 * Loads one page of activities for the logged-in user and converts each JSON entry into an
 * ExAppAct, dropping entries hidden from unapproved users. The Params carry the page size, page
 * index and user, in that order. Along the way it stores the gap between the server clock and the
 * device clock in CacheUtils under time.difference, where other code can read it. Region
 * normalisation follows the same rule as the alert-picture task.
 */
package net.quatenex.szxy.nx.android.asynctask.action;

import android.content.Context;

import com.dazzle.bigappleui.utils.LogUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExAppAct;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExAppActListTask extends MAbstractTask0 {
    public GetExAppActListTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        // The order is num, pageIndex, LoginedUser; the int casts need Integer values.
        int num = (int) params[0].getObject();
        int pageIndex = (int) params[1].getObject();
        LoginedUser loginedUser = (LoginedUser) params[2].getObject();

        Map<String, String> args = new HashMap<String, String>();
        args.put("num", num + "");
        args.put("pageIndex", pageIndex + "");
        args.put("accountId", loginedUser.getAccountId());
        // "640104" is sent as "640100", while a missing or short regionId becomes 641000.
        if(Validators.isEmpty(loginedUser.getRegionId()) || loginedUser.getRegionId().length() < 5) {
            args.put("regionId", "641000");
        } else {
            args.put("regionId", loginedUser.getRegionId().substring(0, 4)+"00");
        }

        String requestResultJson = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/act/getExAppActList.htm", args, loginedUser.getAccountId());

        if (StringUtils.isEmpty(requestResultJson)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.d("sxzy", requestResultJson);
        try {
            JSONObject jsonObject = new JSONObject(requestResultJson);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result(false, jsonObject.getString("message"));
            }

            List<ExAppAct> actList = new ArrayList<ExAppAct>();
            String prefix = jsonObject.getString("prefix");
            //处理服务器时间和手机时间的时间差
            long serverTime = new Date().getTime();
            // If currentServerTime is absent, serverTime keeps the device time taken just above,
            // so the cached difference is zero or a few milliseconds negative.
            if(jsonObject.has("currentServerTime")) {
                serverTime = jsonObject.getLong("currentServerTime");
            }
            long timeMillis = new Date().getTime();
            // The difference is positive when the server is ahead: server 1000500 against device
            // 1000000 caches 500. It is cached even if parsing of the array below later fails.
            long timeDifference = serverTime - timeMillis;
            CacheUtils.setObjectToCache("time.difference", timeDifference);

            JSONArray appActArray = jsonObject.getJSONArray("appActArray");
            int appActSize = appActArray.length();
            for (int i = 0; i < appActSize; i++) {
                // Each element is expected to be a JSON object; the cast throws ClassCastException
                // otherwise.
                JSONObject appActJson = (JSONObject) appActArray.get(i);
                ExAppAct exAppAct = new ExAppAct();
                // All keys read here are required, so one malformed entry fails the whole page
                // with the server-error Result instead of skipping just that entry.
                exAppAct.setId(appActJson.getString("id"));
                exAppAct.setName(appActJson.getString("nm"));
                exAppAct.setWinnerCount(appActJson.getInt("wc"));
                exAppAct.setBeginDay(DateUtils.string2DateTime(appActJson.getString("bd")));
                exAppAct.setEndDay(DateUtils.string2DateTime(appActJson.getString("ed")));
                exAppAct.setBeginTime(DateUtils.string2DateTime(appActJson.getString("bt")));
                exAppAct.setEndTime(DateUtils.string2DateTime(appActJson.getString("et")));
                // The picture URL is the shared top-level prefix followed by each entry's pic.
                exAppAct.setPics(prefix + appActJson.getString("pic"));
                exAppAct.setJoinType(appActJson.getInt("jt"));
                exAppAct.setSupportPaidUsers(appActJson.getInt("spu")); //为1时不对未审核的用户显示

                if(loginedUser.isApplyState() || exAppAct.getSupportPaidUsers() != 1) {
                    //已审核用户, 或活动对未审核用户开放
                    actList.add(exAppAct);
                }
            }

            // The list may be empty, either because the page had no entries or because every entry
            // was filtered out.
            return new Result(true, null, actList);
        } catch (JSONException e) {
            LogUtils.e("sxzy", e.getMessage().toString(), e);
            return new Result(false, "服务器返回错误");
        }
    }
}
