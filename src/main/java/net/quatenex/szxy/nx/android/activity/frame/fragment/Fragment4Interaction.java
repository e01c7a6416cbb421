/*
 * Hosts the class-interaction web page in a WebView. Each time the view is built, it gathers the
 * logged-in user's ids and device details and picks a URL prefix: today's cached value, or a fixed
 * test URL while an async task fetches one. It appends those details as query parameters and loads
 * the page through a Sonic session if one can be created, or directly otherwise. The page calls
 * back into the fragment through JavaScript methods exposed as "eduapp" to share, post to the
 * class feed, toggle the activity's top bar or open login. The share methods act only while the
 * WebView stays on the start page's host.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassShareLinkTask;
import net.quatenex.szxy.nx.android.asynctask.login.GetInfoUrlPreTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.GradeEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.helper.SonicSessionClientImpl;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DeviceUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ProgressWebView;

/**
 * 课堂互动
 */
public class Fragment4Interaction extends BaseFragment {

    private PopupWindow popupWindow;

    private Context context;

    @InjectView(R.id.title)
    private TextView titleView;

    // 返回按钮
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    // 右侧选择按钮
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.webHead)
    private RelativeLayout webHead;

    // webview
    @InjectView(R.id.contentWebView)
    private ProgressWebView contentWebView;

    @InjectView(R.id.webviewLayout)
    private LinearLayout webviewLayout;

    // 进度条
    @InjectView(R.id.progressBar1)
    private ProgressBar progressBar1;
    /**
     * Filled by onReceivedTitle, keyed by the page URL reported when each title arrives.
     */
    private Map<String, String> url2TitleMap = new HashMap<String, String>();

    private final String mPageName = "WebViewPage";

    SonicSession sonicSession = null;
    SonicSessionClientImpl sonicSessionClient = null;

    // ////////////////////////////////////////////////////////////
    private String DEMO_URL = ""; // 页面url

    /**
     * Stays 0 unless the logged-in edition sets it; it is sent as the user_type parameter.
     */
    int userTpye;

    private boolean isOnPause;
    /**
     * Kept across onCreateView calls, so the layout and its WebView are inflated and injected only
     * once per fragment instance.
     */
    View rootView = null;

    private SystemConfigModel systemConfig;

    private PreferenceModel preferenceModel;

    // 获取系统信息
    String userId = "";
    String version = "";
    String os = "";
    String osVersion = "";
    String phoneBrand = "";
    String phoneVersion = "";
    /**
     * Comes from the logged-in user first; the device IMEI is read only when this is empty and the
     * permission request reports success.
     */
    String imei = "";

    // ////////////////////////////////////////////////////////////

    String regionId = "";// 行政区域ID

    /**
     * An empty value is replaced by "2" before the URL is built.
     */
    String gradeSection = "";// 学段

    /**
     * The default of 1 is always overwritten in initWidgets with
     * SystemConfigModel.getProvidersType.
     */
    int phoneType = 1;// 手机运营商类型

    // ////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity; initWidgets and initPopupWindow cast it to Activity, so the
        // fragment must be attached to an Activity subclass.
        context = getActivity();
        systemConfig = SystemConfigModel.instance(context);
        preferenceModel = PreferenceModel.instance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.webview_content, container, false);
            ViewUtils.inject(this, rootView);
        } else {
            // A reused rootView may still belong to the previous container, and a view with a
            // parent cannot be added again, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        contentView = inflater.inflate(R.layout.popupwindow_list, null);
        // Runs on every onCreateView, so a recreated view rebuilds the URL with a fresh timestamp
        // and reloads the page.
        initWidgets();

        return rootView;
    }

    View contentView;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWidgets() {

        // Outside the logged-in edition, userId stays empty and the URL later gets the tourist
        // marker.
        if (ApplicationConfigHelper.isLoginedEdition(context)) {
            userId = getLoginedUser().getUserId();

            userTpye = getLoginedUser().getUserType().getValue();
            regionId = this.getLoginedUser().getRegionId();
            gradeSection = GradeEnum.getGradeSection(getLoginedUser().getGradeNum());
            imei = this.getLoginedUser().getImei();
        }
        // 获取系统信息
        version = systemConfig.getVersionName();
        os = "android";
        osVersion = SystemConfigModel.getSystemVersion();
        phoneBrand = SystemConfigModel.getDeviceBrand();
        phoneVersion = SystemConfigModel.getSystemModel();
        // Because of short-circuiting, the permission request (request code 2) is made only when
        // the user record gave no IMEI.
        if (Validators.isEmpty(imei) && PermissionUtils.requestPermission((Activity) context, "android.permission.READ_PHONE_STATE", 2)) {
            imei = DeviceUtils.getInstance(context).getImei();
        }
        phoneType = SystemConfigModel.getProvidersType(context);

        // The key includes the current day string, so a prefix cached on one day is not found on
        // the next and is fetched again.
        String defaultService = (String) CacheUtils.getObjectFromCache("infoPrefix"
                + DateUtils.currentDate2StringByDay());
        if (Validators.isEmpty(defaultService)) {
            // On success, the prefix is cached under the same day key and initWidgets runs again,
            // rebuilding the URL and reloading the page. The rerun hits the cache, so it does not
            // fetch again. isAdded stops the rerun once the fragment is detached.
            AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    String defaultService = (String) result.getObject();
                    CacheUtils.setObjectToCache("infoPrefix"
                            + DateUtils.currentDate2StringByDay(), defaultService);
                    // 页面已按默认地址打开，取得前缀后按前缀重新打开
                    if (!Validators.isEmpty(defaultService) && isAdded()) {
                        initWidgets();
                    }
                }
            };

            // No fail callback is set, so if the fetch fails the page stays on the test URL.
            GetInfoUrlPreTask getInfoUrlPreTask = new GetInfoUrlPreTask(context, false);
            getInfoUrlPreTask.setAsyncTaskSuccessCallback(successCallback);

            Params param = new Params();
            getInfoUrlPreTask.execute(param);
        }

        // ////////////////////////////////////////////////////////////
        WebSettings ws = contentWebView.getSettings();
        // 设置与Js交互的权限
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setJavaScriptEnabled(true);
        String ua = ws.getUserAgentString();
        // initWidgets can run several times on the same WebView, and this check keeps the marker
        // from being appended again on each run.
        if (!ua.contains("EtohNxApp")) {
            ws.setUserAgentString(ua + "; EtohNxApp");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Sent as the t parameter, so each build of the URL differs.
        long time = System.currentTimeMillis();
        String urlPrefix = defaultService;
        if (Validators.isEmpty(defaultService)) {
            urlPrefix = ApplicationConfigHelper.getTestWebUrl();
        }
        if (Validators.isEmpty(userId)) {
            // The prefix must already end where a parameter can follow, because parameters are
            // appended directly. For example, with prefix "P?" and no user, the URL starts
            // "P?model=tourist&userid=&grade_section=2&regionid=&...".
            urlPrefix = urlPrefix + "model=tourist&";
        }
        gradeSection = Validators.isEmpty(gradeSection) ? "2" : gradeSection;

        // Values are concatenated as they are, with no URL encoding, so a space or "&" in a device
        // or region value changes the query.
        DEMO_URL = urlPrefix + "userid=" + userId + "&grade_section=" + gradeSection + "&regionid=" + regionId
                + "&client_version=" + version + "&os=" + os + "&os_version=" + osVersion + "&phone_brand=" + phoneBrand + "&phone_version="
                + phoneVersion + "&imei=" + imei + "&phone_type=" + phoneType + "&user_type=" + userTpye + "&t=" + time;
        // /////////////////////////////////////////////////////////////////////
        // 进行相应的设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLoadsImagesAutomatically(true);// 是否自动加载图片
        } else {
            // Before KitKat, images start disabled; onPageFinished re-enables them once the page
            // is in.
            ws.setLoadsImagesAutomatically(false);// 低版本延迟到页面加载完成后再加载图片
        }
        contentWebView.setPadding(0, 0, 0, 0);

        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        String miniDir = context.getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/";
        // The database and app-cache paths share one directory, and clearWebViewCache deletes that
        // directory.
        ws.setDatabasePath(miniDir);
        ws.setAppCachePath(miniDir);
        ws.setAppCacheEnabled(true);
        // 设置该title不可见
        this.webHead.setVisibility(View.GONE);

        setContentWebView(DEMO_URL); // 设置webview异步缓存
    }

    // 设置webview，设置为异步请求缓存
    private void setContentWebView(String pageUrl) {
        SonicSessionConfig config = new SonicSessionConfig.Builder().build();
        // Both calls use DEMO_URL rather than pageUrl; they are equal here because the only caller
        // passes DEMO_URL.
        SonicEngine.getInstance().preCreateSession(DEMO_URL, config);
        sonicSession = SonicEngine.getInstance().createSession(DEMO_URL, config);
        // createSession can return null; the page is then loaded directly below instead of through
        // Sonic.
        if (null != sonicSession) {
            sonicSessionClient = new SonicSessionClientImpl();
            sonicSession.bindClient(sonicSessionClient);

        }

        if (contentWebView == null) {
            // A fallback lookup in case injection left the field null.
            contentWebView = (ProgressWebView) (rootView.findViewById(R.id.contentWebView));
        }
        // 把本类的实例以eduapp名称暴露给js，js通过eduapp.xxx调用带@JavascriptInterface的方法
        contentWebView.addJavascriptInterface(this, "eduapp");
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentWebView.setScrollContainer(true);
        contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
        contentWebView.setWebChromeClient(new MyWebChromeClient());
        // 网页链接
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Undoes the pre-KitKat choice of deferring images, once the first page has
                // finished loading.
                if (!contentWebView.getSettings().getLoadsImagesAutomatically()) {
                    contentWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // The two custom schemes return false, leaving the URL to the WebView's default
                // handling. Every other link is loaded in this same WebView and reported as
                // handled.
                if ("andeduprivateapi".equals(scheme)) {
                    return false;
                } else if ("andedupayapi".equals(scheme)) {
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

        });
        // In Sonic mode, the session client loads the page once clientReady is called, and pageUrl
        // is not used.
        if (null != sonicSessionClient) {
            // 调用bindWebView方法后，runs in sonic mode
            sonicSessionClient.bindWebView(contentWebView);
            sonicSessionClient.clientReady();
        } else {
            // 没有sonic会话，使用WebView默认的缓存机制，runs in WebView mode
            contentWebView.loadUrl(pageUrl);
        }

    }

    /**
     * Downloads are handed to an ACTION_VIEW intent for another app; startActivity throws
     * ActivityNotFoundException if no app can view the URL.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 用于设置一些比较细节的WebChromeClient功能
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored, so the header keeps the last non-empty title.
            if (!Validators.isEmpty(title)) {
                String url = view.getUrl();
                if (url != null) {
                    url2TitleMap.put(url, title);
                }
                titleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value makes it visible again and updates it, so
            // a new load brings it back.
            if (newProgress == 100) {
                progressBar1.setVisibility(View.GONE);
            } else {
                if (progressBar1.getVisibility() == View.GONE) {
                    progressBar1.setVisibility(View.VISIBLE);
                }
                progressBar1.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    // js通信接口

    @JavascriptInterface
    public void showShare(final String imgUrl, final String url, final String shareTitle, final String shareContent) {
        // JavaScript-interface calls arrive on a WebView background thread, so the work is posted
        // to the UI thread, where getUrl and the UI calls are allowed.
        contentWebView.post(new Runnable() {

            @Override
            public void run() {
                if (!isOnStartPageHost()) {
                    return;
                }
                try {
                    // shareTitle and shareContent are expected URL-encoded as UTF-8, while imgUrl
                    // and url are passed on as they are. A null or malformed argument throws an
                    // exception that this catch does not handle.
                    String title = URLDecoder.decode(shareTitle, "UTF-8");
                    String content = URLDecoder.decode(shareContent, "UTF-8");
                    initPopupWindow(imgUrl, url, title, content, "");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.error("sxzy", "webview转码异常" + e);
                }
            }
        });
    }

    /**
     * Only delegates to BaseFragment.
     */
    @Override
    protected void callActivity(int messageCode, Object... args) {
        super.callActivity(messageCode, args);
    }

    // 控制是否显示和隐藏webview的顶部刷新栏
    @JavascriptInterface
    public void showDownTab(final boolean showDown) {
        contentWebView.post(new Runnable() {

            @Override
            public void run() {
                // Forwards message code 3 with the flag to the host activity through
                // BaseFragment.callActivity; what the code means is decided there.
                callActivity(3, showDown);
            }
        });
    }

    /**
     * 分享到动态
     */
    @JavascriptInterface
    public void shareToCircle(final String shareUrl, final String shareTitle, final String content) {
        contentWebView.post(new Runnable() {

            @Override
            public void run() {
                if (!isOnStartPageHost()) {
                    return;
                }
                try {
                    String url = URLDecoder.decode(shareUrl, "UTF-8");
                    String title = URLDecoder.decode(shareTitle, "UTF-8");
                    String desc = URLDecoder.decode(content, "UTF-8");

                    // A new random id is created for each share and passed as the task's last
                    // argument.
                    String courseId = UUIDUtils.createId();
                    // Posts the decoded link as a ShareTypeEnum.SHARE item; the toasts below
                    // report the outcome.
                    AddClassShareLinkTask addClassShareLinkTask = new AddClassShareLinkTask(context, desc, url, title, ShareTypeEnum.SHARE.getValue(), courseId);
                    addClassShareLinkTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            ToastUtils.displayTextShort(context, "分享成功");
                        }
                    });

                    addClassShareLinkTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(context, "分享失败");
                        }
                    });
                    addClassShareLinkTask.execute(new Params());
                } catch (UnsupportedEncodingException e) {
                    LogUtils.error("sxzy", "webview转码异常" + e);
                }
            }
        });
    }

    /**
     * 当前页面是否与起始页面属于同一主机
     */
    private boolean isOnStartPageHost() {
        String current = contentWebView.getUrl();
        // Returns false before any page has loaded or before DEMO_URL is built, so early share
        // calls are ignored.
        if (current == null || Validators.isEmpty(DEMO_URL)) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        String startHost = Uri.parse(DEMO_URL).getHost();
        // Compares hosts case-insensitively. For example, "X.example" matches "x.example", but a
        // page reached through a link to another host returns false and the share call does
        // nothing.
        return host != null && host.equalsIgnoreCase(startHost);
    }

    /**
     * 分享
     */
    private void initPopupWindow(String imgUrl, String url, String title, String shareContent, String wxShareIntent) {
        Activity activity = (Activity) context;
        // wxShareIntent is always "" when called from showShare.
        FrameHelper.showShare(activity, imgUrl, url, title, shareContent, wxShareIntent);
    }

    /**
     * 跳转至登陆界面
     */
    @JavascriptInterface
    public void login() {
        // Unlike the other bridge methods, this one starts the activity directly without posting
        // to the UI thread. FLAG_ACTIVITY_NO_USER_ACTION suppresses onUserLeaveHint in the current
        // activity.
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);

    }

    @Override
    public void onPause() {

        // The session is released on every pause, and onResume does not create a new one; a new
        // session appears only when initWidgets runs again.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Null after onPause already destroyed it, so destroy is never called twice.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.onDestroy();
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {

        // 清理Webview缓存数据库
        try {
            // deleteDatabase returns false when the file is absent; any exception is printed and
            // ignored.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the same directory that initWidgets gave to setDatabasePath and
        // setAppCachePath.
        String appCacheDir = context.getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/";
        // WebView 缓存文件
        File appCacheDir2 = new File(appCacheDir);
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir2.exists()) {
            deleteFile(appCacheDir2);
        }
    }

    public void deleteFile(File file) {
        // Deletes depth-first: children go before their directory, because File.delete fails on a
        // non-empty directory. The results of delete are ignored.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // listFiles returns null if the directory cannot be read, which would fail in the
                // loop below.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }
}
