/*
 * Receives the intent WeChat sends back after a payment, in onCreate or onNewIntent, and passes it
 * to the SDK through WXPay's api with itself as the handler. The SDK then calls onResp, which
 * forwards a pay result's error code to WXPay and closes the activity. An intent the SDK does not
 * handle also closes it at once.
 */
package net.quatenex.szxy.nx.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.quatenex.szxy.nx.android.util.pay.WXPay;

/**
 * 微信支付结果回调页面：微信按约定的包名和类名启动它，把支付结果交给 WXPay
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest intent when the activity is reused.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// 没有发起过支付时没有 WXPay 实例，也就没有要交付的结果
		if (WXPay.getInstance() == null || !WXPay.getInstance().getWXApi().handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are forwarded; all responses finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WXPay.getInstance().onResp(resp.errCode);
		}
		finish();
	}
}
