/*
 * Wraps the WeChat SDK for authorization login. init builds one shared instance, whose constructor
 * creates and registers the API object, and getInstance hands that instance out. doLogin sends an
 * auth request once check confirms that WeChat is usable. Some caller must then pass the SDK's
 * error code and auth code to onResp, which turns them into a callback and drops the stored
 * callback.
 */
package net.quatenex.szxy.nx.android.util.login;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <p>
 * Description: 微信登录
 * <p>
 *
 */
public class WXLogin {

    public static final int NO_OR_LOW_WX = 1;  // 未安装微信或微信版本过低
    public static final int ERROR_REFUSE = 2;  // 错误原因：用户拒绝授权

    private static WXLogin mWXLogin;
    /**
     * Static so that the static check() can reach it; until init runs it is null, so check() and
     * doLogin need init first.
     */
    private static IWXAPI mWXApi;

    private WXLoginResultCallBack mCallback;

    public WXLogin(Context mContext,String appId) {
        super();
        mWXApi = WXAPIFactory.createWXAPI(mContext, appId, true);
        mWXApi.registerApp(appId);
    }

    /**
     * Only the first call builds the instance; later calls with another appId are ignored.
     */
    public static void init(Context mContext,String appId) {
        if (mWXLogin == null) {
            mWXLogin = new WXLogin(mContext,appId);
        }
    }

    public static WXLogin getInstance() {
        return mWXLogin;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * The callback is stored first so onResp can reach it later; if WeChat is missing or too old,
     * onError(NO_OR_LOW_WX) fires at once and no request is sent.
     */
    public void doLogin(WXLoginResultCallBack callBack) {
        this.mCallback = callBack;
        if (!check()) {
            if (mCallback != null) {
                mCallback.onError(NO_OR_LOW_WX);
            }
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 获取用户信息需要scope
        req.state = "wechat_sdk_微信登录";
        mWXApi.sendReq(req);
    }

    /**
     * ERR_OK passes the code to onSuccess, ERR_AUTH_DENIED becomes ERROR_REFUSE, and
     * ERR_USER_CANCEL calls onCancel; any other code calls nothing, yet the callback is still
     * cleared.
     */
    public void onResp(int errCode, String code) {
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess(code);
        } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            mCallback.onError(ERROR_REFUSE);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        }
        mCallback = null;
    }

    public static boolean check() {
        // 需已安装微信且支持的 API 版本足够
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 0x22000001;
    }

    public interface WXLoginResultCallBack {

        void onSuccess(String code);

        void onCancel();

        void onError(int errType);
    }

}
