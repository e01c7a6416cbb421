/*
 * Shows or hides the soft keyboard and opens the ShareSDK one-key share dialog. Both share methods
 * fill the same base fields: title, link, text, image, comment and site. Each also installs a
 * callback that rewrites some fields per platform name just before sharing. The callback variant
 * can also notify the server by an HTTP GET on a background thread.
 */
package net.quatenex.szxy.nx.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

public abstract class FrameHelper {

    /**
     * When flag is true the keyboard is requested for et. When false, the keyboard is hidden using
     * the activity's window token, and et is not used.
     */
    public static void showSoftInput(Activity context, EditText et, boolean flag) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (flag) {
            // SHOW_IMPLICIT marks this as an implicit request, which the input method may decline.
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * contentUrl serves as the title link, share URL and site URL at once. An empty imageUrl
     * switches to a bundled local image path.
     */
    public static void showShare(final Activity context, final String imageUrl, final String contentUrl, final String appName,final String shareText, final String descrition) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.share_title));
        //链接
        oks.setTitleUrl(contentUrl);
        //内容
        oks.setText(shareText);
        //imgpath--网络图片ur
        if(Validators.isEmpty(imageUrl)){
            // A local path is used instead of a URL, so the share still has an image when no
            // remote one is given.
            oks.setImagePath(Constants.IMAGE_PATH + "icon_jxhl.jpg");
        }else{
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(contentUrl);
        oks.setComment(descrition);
        oks.setSite(context.getString(R.string.app_name_jxhl));
        oks.setSiteUrl(contentUrl);
        // These two platforms are left out of the dialog's platform list.
        oks.addHiddenPlatform("TencentWeibo");
        oks.addHiddenPlatform("WechatFavorite");

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            // Runs once for the platform the user picks and overrides the base fields for that
            // platform only.
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    // For this platform the share text is placed in the title field.
                    paramsToShare.setTitle(shareText);
                } else if ("WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setSite(shareText);
                } else if ("ShortMessage".equals(platform.getName())) {
                    // 文本已含链接时不再追加，避免链接重复
                    if (shareText.contains(contentUrl)) {
                        paramsToShare.setText(shareText);
                    }else {
                        // The link is appended directly with no separator between text and URL.
                        paramsToShare.setText(shareText + contentUrl);
                    }

                } else if("SinaWeibo".equals(platform.getName())){
                    // For this platform the image URL is set even when empty, and the link is
                    // always appended, even if the text already contains it.
                    paramsToShare.setImageUrl(imageUrl);
                    paramsToShare.setText(shareText + contentUrl);
                }
            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Unlike showShare, this initializes the SDK first, uses a fixed title and always a local
     * image, hides no platforms, and overrides only two platforms.
     */
    public static void showCallbackShare(final boolean callbackFlag, final LoginedUser loginedUser, final Activity context, final String contentUrl, final String shareText,
                                         final String localImage, final String descrition) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("宁夏和教育");
        //链接
        oks.setTitleUrl(contentUrl);
        //内容
        oks.setText(shareText);
        //imgpath--本地图片路径
        oks.setImagePath(localImage);
        oks.setUrl(contentUrl);
        oks.setComment(descrition);
        oks.setSite(context.getString(R.string.app_name_jxhl));
        oks.setSiteUrl(contentUrl);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(shareText);
                } else if ("WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setSite(shareText);
                }
            }
        });

        // 通知服务器红包数+1
        if (callbackFlag) {
            // The request runs off the UI thread. It starts before the dialog opens, so it fires
            // whether or not the user completes a share, and its result does not affect the
            // dialog.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // source is fixed at 2. A null loginedUser would throw here inside the
                        // try, so it is only logged.
                        String sendRedPacketUrl = ApplicationConfigHelper.getEtohWebUrl() + "/app/getRedPacket.htm?userId=" + loginedUser.getUserId() + "&source=2";
                        // 开启连接并设置超时时间
                        HttpUtils.requestURLGet(sendRedPacketUrl, 5 * 1000, 5 * 1000);
                    } catch (Exception e) {
                        LogUtils.error("通知服务器红包数+1异常", e);
                    }
                }
            }.start();
        }

        // 启动分享GUI
        oks.show(context);
    }
}
