/*
 * Fetches one account's usage figures for a chosen year and month. The constructor fixes the
 * period, and doHttpRequest posts the account id and period to the getCalledMinutes endpoint; it
 * takes the logged-in user from its first parameter. A success reply becomes a TrafficInfo holding
 * two SMS counts plus the total and used family phone time. Any other reply becomes a failed
 * Result carrying the server message or a fixed error text.
 */
package net.quatenex.szxy.nx.android.asynctask.service;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.sx.TrafficInfo;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络电信数据
 */
public class ServiceBusinessTask extends AbstractTask {
    /**
     * Year and month of the queried period, sent as decimal strings. No range check is made here,
     * so a value such as month 13 is passed through as given.
     */
    private int selectYear;
    private int selectMonth;

    public ServiceBusinessTask(Context context, int selectYear, int selectMonth) {
        super(context);
        this.selectYear = selectYear;
        this.selectMonth = selectMonth;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must exist and wrap a LoginedUser, or the array access or the cast throws
        // before any request is made.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", user.getAccountId());
        urlParams.put("year", selectYear + "");
        urlParams.put("month", selectMonth + "");
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                + "/sx/getCalledMinutes.htm", urlParams, user.getAccountId());
        // isEmpty is true for both a null and a zero-length reply, so either one is reported as a
        // connection failure without any attempt to parse.
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", ret);
        try {
            JSONObject object = new JSONObject(ret);
            if ("1".equals(object.getString("success"))) {
                TrafficInfo trafficInfo = new TrafficInfo();
                // getInt throws JSONException when a key is missing or not numeric. One absent
                // field therefore fails the whole result rather than leaving a default of zero.
                trafficInfo.setMessageTypeSmsCount(object.getInt("messageTypeSmsCount"));
                trafficInfo.setStakeoutSmsCount(object.getInt("stakeoutSmsCount"));
                trafficInfo.setTotalFamilyPhoneTime(object.getInt("totalFamilyPhoneTime"));
                trafficInfo.setUseredFamilyPhoneTime(object.getInt("useredFamilyPhoneTime"));
                return new Result(true, null, trafficInfo);
            }
            else {
                return new Result(false, object.getString("message"));
            }
        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
