/*
 * Asks the server to create an order before payment and, for the "wxPay" type, turns the reply
 * into a PayEntity that the caller can hand on for payment. All order details come from the
 * constructor, while the logged-in user arrives as the first Params entry and supplies the account
 * id. The pay type decides both which optional fields are sent and how the reply is read:
 * "phonePay" adds the charge number to the request, and "wxPay" expects an obj block of signing
 * fields in the reply. Any other type only gets back the server's message.
 */
package net.quatenex.szxy.nx.android.asynctask.pay;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.pay.PayEntity;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPreOrderTask extends AbstractTask {
	
	String payIp;
	/**
	 * Sent as oldPrice by string concatenation, so a value of 10 goes out as "10.0" and 0.5 goes
	 * out as "0.5".
	 */
	double amount;
	String serviceId;
	String payType;
	String payInfoId;
	String chargeNumber;
	String oldWareId;

	public GetPreOrderTask(Context context, boolean showProgressDialog, String payIp, double amount, String serviceId, String payType, String payInfoId, String chargeNumber, String oldWareId) {
		super(context, showProgressDialog);
		this.payIp = payIp;
		this.amount = amount;
		this.serviceId = serviceId;
		this.payType = payType;
		this.payInfoId = payInfoId;
		this.chargeNumber = chargeNumber;
		this.oldWareId = oldWareId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("accountId", user.getAccountId());
		paras.put("payIp", payIp);
		paras.put("serviceId", serviceId);
		paras.put("oldPrice", amount + "");
		paras.put("payType", payType);
		paras.put("payInfoId", payInfoId);
		// oldWareId is optional; when it is empty the key is left out of the request rather than
		// sent blank.
		if(!Validators.isEmpty(oldWareId)){
			paras.put("oldWareId", oldWareId);
		}
		
		// Only the "phonePay" type sends the charge number, so other pay types never send it even
		// if one was given.
		if("phonePay".equals(payType)){
			paras.put("chargeNumber", chargeNumber);
		}
		
		String json = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/pay/getOrder.htm", paras, user.getAccountId());
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		
		Log.d("sxzy", json);
		try {
			JSONObject result = new JSONObject(json);
			if ("1".equals(result.getString("success"))) {
				// Only this branch reads the obj block. Each signing field falls back to an empty
				// string when absent, so a partial block still gives a PayEntity rather than an
				// error. A missing obj throws and becomes the data-error failure below.
				if("wxPay".equals(payType)){
					//微信支付
					JSONObject payRequest = result.getJSONObject("obj");
					PayEntity payEntity = new PayEntity();
					payEntity.setAppId(payRequest.has("appid") ? payRequest.getString("appid") : "");
					payEntity.setMchId(payRequest.has("mchid") ? payRequest.getString("mchid") : "");
					payEntity.setNonceStr(payRequest.has("noncestr") ? payRequest.getString("noncestr") : "");
					payEntity.setPackageId(payRequest.has("package") ? payRequest.getString("package") : "");
					payEntity.setSign(payRequest.has("sign") ? payRequest.getString("sign") : "");
					payEntity.setTimesTamp(payRequest.has("timestamp") ? payRequest.getString("timestamp") : "");
					payEntity.setPrepayId(payRequest.has("prepayid") ? payRequest.getString("prepayid") : "");
					payEntity.setExtralId(payRequest.has("extralid") ? payRequest.getString("extralid") : "");
					// oldWareId is read from the top level of the reply, not from obj.
					payEntity.setOldWareId(result.has("oldWareId") ? result.getString("oldWareId") : "");
					// The message is null here, so callers must take the payload from the Result's
					// object.
					return new Result(true, null, payEntity);
				}else{
					return new Result(true, result.getString("message"));
				}
			} else {
				return new Result(false, result.getString("message"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
        }
	}

}
