/*
 * Wraps the WeChat SDK for payment. init creates one shared instance and registers the app id, and
 * doPay checks an order prepared elsewhere and sends it as a PayReq. onResp turns the SDK result
 * into a call on the stored callback. The order's extra id is kept in a field between doPay and
 * onResp, so that error and cancel callbacks can say which order they concern. Bad input and a
 * missing or outdated WeChat are reported at once through onError, and nothing is sent.
 */
package net.quatenex.szxy.nx.android.util.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.entity.pay.PayEntity;

/**
 * <p>Description: 微信支付</p>
 * <p>
 */
public class WXPay {

    public static final int NO_OR_LOW_WX = 1;  // 未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;  // 支付参数错误
    public static final int ERROR_PAY = 3;  // 支付失败

    private static WXPay mWXPay;
    private static IWXAPI mWXApi;

    private WXPayResultCallBack mCallback;
    /**
     * Set on every doPay, even when validation then fails, and read again by onResp; a second
     * doPay before the first answer replaces it.
     */
    private String extralid;
    private String mPayParam;

    public WXPay(Context mContext, String appId) {
        super();
        // The API object is created without an app id; registerApp then binds it to the given one.
        mWXApi = WXAPIFactory.createWXAPI(mContext, null);
        mWXApi.registerApp(appId);
    }

    public static void init(Context mContext, String appId) {
        if (mWXPay == null) {
            mWXPay = new WXPay(mContext, appId);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }


    /**
     * All eight values, extra id included, must be non-empty; the extra id is never sent to WeChat
     * and is only echoed back in callbacks.
     */
    public void doPay(PayEntity entity, WXPayResultCallBack callBack) {
        this.mCallback = callBack;
        String appId = entity.getAppId();
        String mchId = entity.getMchId();
        String prepayId = entity.getPrepayId();
        String packageId = entity.getPackageId();
        String nonceStr = entity.getNonceStr();
        String timesTamp = entity.getTimesTamp();
        extralid = entity.getExtralId();
        String sign = entity.getSign();

        if (Validators.isEmpty(appId) || Validators.isEmpty(mchId) || Validators.isEmpty(prepayId)
                || Validators.isEmpty(packageId) || Validators.isEmpty(nonceStr)
                || Validators.isEmpty(timesTamp) || Validators.isEmpty(sign)
                || Validators.isEmpty(extralid)) {
            if (mCallback != null) {
                mCallback.onError(ERROR_PAY_PARAM, extralid);
            }
            return;
        }

        // Parameters are checked before WeChat, so an incomplete order reports ERROR_PAY_PARAM
        // even on a device without WeChat.
        if (!check()) {
            if (mCallback != null) {
                mCallback.onError(NO_OR_LOW_WX, extralid);
            }
            return;
        }
        // The merchant id goes into partnerId and the package into packageValue; the signature is
        // passed on as given, and nothing here computes it.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        req.packageValue = packageId;
        req.nonceStr = nonceStr;
        req.timeStamp = timesTamp;
        req.sign = sign;

        mWXApi.sendReq(req);
    }

    /**
     * Only ERR_OK, ERR_COMM and ERR_USER_CANCEL are mapped; any other code gives no callback,
     * though the callback is still cleared.
     */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_COMM) {  // 一般错误
            mCallback.onError(ERROR_PAY, extralid);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {  // 用户取消
            mCallback.onCancel(extralid);
        }
        mCallback = null;
    }

    public static boolean check() {
        // 需已安装微信且支持的 API 版本足够
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 0x22000001;
    }

    // extralid 用来标识哪笔订单
    public interface WXPayResultCallBack {
        void onSuccess();

        void onCancel(String extralid);

        void onError(int errType, String extralid);
    }

}
