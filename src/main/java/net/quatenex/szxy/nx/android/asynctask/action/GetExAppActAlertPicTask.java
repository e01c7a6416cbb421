/*
 * Asks the server whether to show an activity alert picture for the logged-in user and builds an
 * ExAppAct from the answer. The region sent is normalised from the user's regionId. The server's
 * spu flag, combined with the user's apply state, can suppress the alert. Id, name, picture URL
 * and join type are read only when the alert stays visible.
 */
package net.quatenex.szxy.nx.android.asynctask.action;

import android.content.Context;

import com.dazzle.bigappleui.utils.LogUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExAppAct;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExAppActAlertPicTask extends MAbstractTask0 {
    public GetExAppActAlertPicTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> args = new HashMap<String, String>();
        args.put("accountId", loginedUser.getAccountId());

        // The region is cut to its first four characters plus "00", so "640104" becomes "640100";
        // a null, empty or shorter-than-five regionId falls back to 641000.
        if(Validators.isEmpty(loginedUser.getRegionId()) || loginedUser.getRegionId().length() < 5) {
            args.put("regionId", "641000");
        } else {
            args.put("regionId", loginedUser.getRegionId().substring(0, 4)+"00");
        }

        String requestResultJson = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/act/getExAppActAlertPic.htm", args, loginedUser.getAccountId());

        if (StringUtils.isEmpty(requestResultJson)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.d("sxzy", requestResultJson);
        try {
            JSONObject jsonObject = new JSONObject(requestResultJson);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result(false, jsonObject.getString("message"));
            }

            ExAppAct exAppAct = new ExAppAct();
            boolean showAlert = jsonObject.getBoolean("showAlert");
            exAppAct.setShowLogo(jsonObject.getBoolean("showLogo"));
            exAppAct.setShowAlert(showAlert);
            // spu is optional; when it is absent it stays 0, and 0 never suppresses the alert.
            int spu = 0;
            if(jsonObject.has("spu")) {
                spu = jsonObject.getInt("spu");
            }

            // With spu 1, an unapproved user gets showAlert false while showLogo keeps the server
            // value, and no detail fields are read.
            if(!loginedUser.isApplyState() && spu == 1) {
                //未审核用户
                exAppAct.setShowAlert(false);
            } else {
                if (showAlert) {
                    exAppAct.setId(jsonObject.getString("id"));
                    exAppAct.setName(jsonObject.getString("name"));
                    // The picture URL is the prefix string followed directly by alertPic.
                    exAppAct.setAlertPic(jsonObject.getString("prefix") + jsonObject.getString("alertPic"));
                    exAppAct.setJoinType(jsonObject.getInt("jt"));
                }
            }

            return new Result(true, null, exAppAct);
        } catch (JSONException e) {
            LogUtils.e("sxzy", e.getMessage().toString(), e);
            return new Result(false, "服务器返回错误");
        }
    }
}
