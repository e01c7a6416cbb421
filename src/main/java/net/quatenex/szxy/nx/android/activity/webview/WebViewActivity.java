/*
 * Shows a web page in this screen and gives its scripts a bridge back to the app. The launch
 * helpers put a title, a URL and a token flag into the intent. onCreate reads the URL, and
 * initWidgets sets up the web settings and the header, then loads either right away or after
 * GetTokenTask returns a token to add to the URL. setContentWebView starts a Sonic session when
 * the engine makes one, attaches the page, download and chrome clients and the "eduapp" script
 * bridge, then loads. url2TitleMap connects the title callback to page-finished handling, and the
 * lifecycle methods pause, resume and tear down the view, the session and the cookies.
 */
package net.quatenex.szxy.nx.android.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.umeng.analytics.MobclickAgent;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.VersionUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.action.ActionUploadActivity;
import net.quatenex.szxy.nx.android.activity.action.EpEditUploadActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.adapter.ImgTextPopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassShareLinkTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetTokenTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.helper.SonicSessionClientImpl;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.StartActivityModel;
import net.quatenex.szxy.nx.android.resourse.FunctionResource;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ProgressWebView;

/**
 * 
 * @描述: 展示模块webview页面
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Header bar; visible only when a title extra was passed, and the anchor under which the share
     * popup drops down.
     */
    @InjectView(R.id.webHead)
    private RelativeLayout webHead;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.progressBar1)
    private ProgressBar progressBar1;
    @InjectView(R.id.contentWebView)
    private ProgressWebView contentWebView;
    @InjectView(R.id.webviewLayout)
    private LinearLayout webviewLayout;
    /**
     * Holds the popup most recently built by initPopupWindow, so its item listener and onDestroy
     * can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Set only after onPause has paused the web view, so onResume resumes a view only if it was
     * actually paused.
     */
    private boolean isOnPause;
    private String tag;
    /**
     * Passed to the image viewer in showBigImg and to recordeLoginInfo in gotologin.
     */
    private LoginedUser loginedUser;
    /**
     * Page name reported to MobclickAgent; onPause ends the page and onResume starts it again.
     */
    private final String mPageName = "WebViewPage";
    private Callback2 callback;

    /**
     * Maps a URL to the last non-empty title received for it, so onPageFinished can restore the
     * header for a page already seen, for example after goBack.
     */
    private Map<String, String> url2TitleMap = new HashMap<String, String>();
    
    /**
     * Created for each load in setContentWebView and destroyed in onDestroy; stays null when the
     * engine returns no session.
     */
    SonicSession sonicSession = null;
    /**
     * Non-null only when a session existed to bind it to; setContentWebView uses this to choose
     * between loading through Sonic and a plain loadUrl.
     */
    SonicSessionClientImpl sonicSessionClient = null;
    
    /**
     * Base address from the "webUrl" extra; the token URL is built in a local copy, so this value
     * never changes after onCreate.
     */
    String webUrl = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_content);
        // Must be read before initWidgets, which uses webUrl both for a direct load and as the
        // base for the token URL.
        webUrl = getIntent().getStringExtra("webUrl");
        initWidgets();
    }

    /**
     * Shows a toast and starts nothing when the URL is empty. Otherwise it stores the extras under
     * the exact keys initWidgets reads, including "titileName" as spelled, so both sides must
     * change together.
     */
    public static void actionStart(Activity activity, String titleName, String webUrl, boolean isNeddToken) {
        if (Validators.isEmpty(webUrl)) {
            ToastUtils.displayTextShort(activity, "未维护跳转地址");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("titileName", titleName);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("isNeedToken", isNeddToken);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Same checks and extras as the overload above, plus the user under "loginedUser".
     */
    public static void actionStart(Activity activity, String titleName, String webUrl, boolean isNeddToken,
            LoginedUser loginedUser) {
        if (Validators.isEmpty(webUrl)) {
            ToastUtils.displayTextShort(activity, "未维护跳转地址");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("titileName", titleName);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("isNeedToken", isNeddToken);
        intent.putExtra("loginedUser", loginedUser);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Sets up the view and the header, then starts loading: at once when isNeedToken is false,
     * otherwise only after GetTokenTask succeeds with a non-empty token.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWidgets() {
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // The user agent becomes the platform default followed by "; EtohNxApp:etohApp/" and the
        // version name from VersionUtils.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; EtohNxApp:etohApp/"
                + VersionUtils.getVersionName(this));
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // One directory serves as both the database path and the app cache path; clearWebViewCache
        // deletes the same path, so the two strings must stay the same.
        String dir = this.getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/";
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);

        String titileName = getIntent().getStringExtra("titileName");
        boolean isNeedToken = getIntent().getBooleanExtra("isNeedToken", false);
        boolean isHideRight = getIntent().getBooleanExtra("isHideRight", false);
        // The header shows only for a non-empty title. titleView is still set, and later page
        // titles overwrite it through the chrome client.
        if (!Validators.isEmpty(titileName)) {
            webHead.setVisibility(View.VISIBLE);
        } else {
            webHead.setVisibility(View.GONE);
        }
        titleView.setText(titileName);

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // When the "isHideRight" extra is true, the button keeps the visibility the layout gives
        // it and gets no listener; neither launch helper sets this extra, so it defaults to false.
        if (!isHideRight) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_nave_home);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home button skips the web history and closes the screen at once,
                    // clearing the cache through finishActivity.
                    finishActivity();
                }
            });
        }

        // On this path nothing loads until the task succeeds; a failure or an empty token only
        // shows a toast and no page is loaded.
        if (isNeedToken) {
            Params params = new Params(getLoginedUser());
            GetTokenTask tokenTask = new GetTokenTask(this, false);
            tokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    String token = (String) result.getObject();
                    String localUrl = webUrl;
                    if (Validators.isEmpty(token)) {
                        ToastUtils.displayTextShort(WebViewActivity.this, "获取到的token为空");
                    } else {
                        if(!localUrl.contains("?token=") && !localUrl.contains("&token=")){
                            if(localUrl.contains("?")){
                                localUrl += "&token=" + token;
                            }else{
                                localUrl += "?token=" + token;
                            }
                        }else{
                            localUrl += token;
                        }
                        setContentWebView(localUrl);
                    }
                }
            });
            tokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(WebViewActivity.this, result.getMessage());
                }
            });
            tokenTask.execute(params);
        } else {
            setContentWebView(webUrl);
        }

    }

    /**
     * The Sonic session must exist before the web view sends its first request for the URL, so it
     * is created here before any client is attached or a load starts.
     */
    private void setContentWebView(final String url){
        // step 2：（可选）
        SonicSessionConfig sonicSessionConfig = new SonicSessionConfig.Builder().build();
        // if it's plan-C, please ignore this line
        SonicEngine.getInstance().preCreateSession(url, sonicSessionConfig);

        // step 3：创建sonic会话 (请在页面初始化的时候执行，如果未能拦截页面第一次请求则后续Sonic加速无法生效)
        sonicSession = SonicEngine.getInstance().createSession(url, sonicSessionConfig);

        // step 4：自定义WebViewClientImpl，需要继承SonicSession提供的SonicSessionClientImpl
        if (null != sonicSession) {
            // The client is bound now, but clientReady is called only at the end of this method,
            // after the web view and all listeners are in place.
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
        }
        
        // Used if the injected view is null: the view is then taken from a newly inflated copy of
        // the layout.
        if (null == contentWebView) {
            // 初始化webView
            final View rootView = getLayoutInflater().inflate(R.layout.webview_content, null);
            contentWebView = (ProgressWebView) rootView.findViewById(R.id.contentWebView);
        }
        // 设置https混合内容兼容模式
        WebSettings webSettings = contentWebView.getSettings();
        // Mixed-content mode exists only from API 21. Compatibility mode lets an https page load
        // some http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes every @JavascriptInterface method of this activity to page scripts as
        // window.eduapp; the script in setWebImageClick calls showBigImg through this name.
        contentWebView.addJavascriptInterface(WebViewActivity.this, "eduapp");
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentWebView.setScrollContainer(true);

        // 设置下载监听器
        contentWebView.setDownloadListener(new MyWebViewDownLoadListener());

        // 设置webview的各种监听器
        contentWebView.setWebChromeClient(new MyWebChromeClient());
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Restores the title that onReceivedTitle stored for this exact URL; a URL without
                // a stored title leaves the header as it is.
                if (!Validators.isEmpty(url2TitleMap.get(url))) {
                    titleView.setText(url2TitleMap.get(url));
                }
                // 解决webview显示网页，图片撑出webview屏幕
                if (url.contains("getColumnDetailById")) {
                    // Only pages whose URL contains "getColumnDetailById" get the image width fix
                    // and click handlers. Both scripts run after loading because they scan the
                    // finished document's img elements.
                    imgReset();

                    setWebImageClick();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("local://")) {
                    String mURL = url.replace("local://", "");
                    String argument[] = mURL.split("\\?");
                    if (argument[0].equals("playVideo")) {
                        String args[] = argument[1].split("&");
                        if (args[0].startsWith("videoUrl")) {
                            String videoUrl = "http://" + args[0].split("=")[1];
                            startVideoActivity(videoUrl);
                        }
                    }
                    return true;
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // 私有接口和支付接口的scheme不在此处拦截
                if ("andeduprivateapi".equals(scheme)) {
                    // Returning false leaves these two schemes to the WebView's own handling
                    // instead of loading them here.
                    return false;
                } else if ("andedupayapi".equals(scheme)) {
                    return false;
                }
                // All other links load in this same view, so they stay in its back history.
                view.loadUrl(url);
                return true;
            }
        });
        // With a Sonic client, loading goes through the bound session, and clientReady tells it
        // the view is ready; without one, the URL loads directly.
        if (null != sonicSessionClient) {
            sonicSessionClient.bindWebView(contentWebView);
            sonicSessionClient.clientReady();
        } else { // default mode
            contentWebView.loadUrl(url);
        }
    }
    
    /**
     * Back first walks the web history and closes the screen only from the first page. Returning
     * true consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentWebView.canGoBack()) {
                contentWebView.goBack();
            } else {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @描述: js调用检查android是否安装
     * @param params
     * @return
     */
    @JavascriptInterface
    public String isInstalled(String params) {
        // A bridge method returns a string to the page, so the result is "isInstalled" or an empty
        // string; params goes unchanged to StartActivityModel.getInstalledApps.
        boolean isInstalled = StartActivityModel.getInstalledApps(params, WebViewActivity.this);
        if (isInstalled) {
            return "isInstalled";
        }
        return "";
    }

    /**
     * Expects "package&token". For example, "com.x.app&abc" starts that package's launch intent in
     * a new task with extra "token" set to "abc".
     */
    @JavascriptInterface
    public void open(String params) {
        // 包名&token
        String arg[] = params.split("&");

        Intent intent = getPackageManager().getLaunchIntentForPackage(arg[0]);
        intent.putExtra("token", arg[1]);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @JavascriptInterface
    public void gotoEpUploadActivity(String userId, String classId) {
        // setFlags replaces the flags already set, so only FLAG_ACTIVITY_CLEAR_TOP is in effect
        // when the upload screen starts and this screen closes.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("userId", userId);
        intent.setClass(this, ActionUploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    @JavascriptInterface
    public void gotoEditEpUploadActivity(String epId, String group, String httpPre, String imgNum, String userId) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("epId", epId);
        // Numbers arrive from the page as strings: an empty group or imgNum becomes -1, and
        // otherwise it is parsed, so "3" becomes 3.
        intent.putExtra("group",
                Validators.isEmpty(group) ? -1 : Integer.parseInt(group));
        intent.putExtra("httpPre", httpPre);
        intent.putExtra("imgNum", !Validators.isEmpty(imgNum) ? Integer
                .parseInt(imgNum) : -1);
        intent.putExtra("userId", userId);
        intent.setClass(this, EpEditUploadActivity.class);
        startActivity(intent);
        this.finish();
    }

    @JavascriptInterface
    public void startVideoActivity(String videoUrl) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("vedio.url", videoUrl);
        intent.setClass(this, VideoActivity.class);
        startActivity(intent);
    }

    /**
     * Bridge calls arrive on a background thread, so building the popup is posted to the view's
     * thread. Title, text and comment are URL-decoded first, so "a+b%20c" becomes "a b c".
     */
    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public void showShare(final String imgUrl, final String url, final String title, final String shareText,
            final String comment) {
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 防止中文乱码
                    String encodeTitle = URLDecoder.decode(title, "UTF-8");
                    String encodeShareText = URLDecoder.decode(shareText, "UTF-8");
                    String encodeComment = URLDecoder.decode(comment, "UTF-8");

                    initPopupWindow(imgUrl, url, encodeTitle, encodeShareText, encodeComment);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.error("sxzy", "webview转码异常" + e);
                }
            }
        });
    }

    /**
     * Posted to the view's thread like showShare. The link is also decoded, then sent as a class
     * share with a new id from UUIDUtils, and the outcome is shown as a toast.
     */
    @JavascriptInterface
    public void shareToCircle(final String url, final String shareText, final String comment) {
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 防止中文乱码
                    String encodeUrl = URLDecoder.decode(url, "UTF-8");
                    String encodeShareText = URLDecoder.decode(shareText, "UTF-8");
                    String encodeComment = URLDecoder.decode(comment, "UTF-8");
                    String classLinkId = UUIDUtils.createId();
                    AddClassShareLinkTask task = new AddClassShareLinkTask(WebViewActivity.this, encodeComment,
                            encodeUrl, encodeShareText, ShareTypeEnum.SHARE.getValue(), classLinkId);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            ToastUtils.displayTextShort(WebViewActivity.this, "分享成功");
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(WebViewActivity.this, "分享失败");
                        }
                    });
                    task.execute(new Params());
                } catch (UnsupportedEncodingException e) {
                    LogUtils.error("sxzy", "webview转码异常" + e);
                }
            }
        });
    }

    /**
     * Builds a new popup on each call and drops it below the header's right edge. Its rows come
     * from FunctionResource.getWebviewPopupList, and the share arguments are captured for the
     * share row.
     */
    private void initPopupWindow(final String imgUrl, final String url, final String title, final String shareText,
            final String comment) {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        popupWindow = new PopupWindow(view, ContextUtils.dip2px(10, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));

        ListView listView = (ListView) view.findViewById(R.id.listView);
        RelativeLayout listLayout = (RelativeLayout) view.findViewById(R.id.popupLayout);
        listLayout.setBackgroundResource(R.drawable.bg_xl);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // The final width is 288 pixels, which replaces the width given to the constructor.
        popupWindow.setWidth(288);
        popupWindow.showAsDropDown(webHead, webHead.getMeasuredWidth(), 0);

        List<EtohShowModule> moduleList = FunctionResource.getWebviewPopupList();
        ImgTextPopupListAdapter adapter = new ImgTextPopupListAdapter(this, moduleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Positions follow the order of getWebviewPopupList: 0 reloads the page, 1 opens
                // the share sheet with the decoded arguments, and any other row only closes the
                // popup.
                switch (position) {
                    case 0:
                        contentWebView.reload();
                        break;
                    case 1:
                        FrameHelper.showShare(WebViewActivity.this, imgUrl, url, title, shareText, comment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @描述: js跳转登录
     */
    @JavascriptInterface
    public void login() {
        // Opens the login screen on top of this one, which stays open.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * @描述: js关闭当前activity
     */
    @JavascriptInterface
    public void finishActivity() {
        // finish only schedules destruction, so the cache cleanup after it still runs with this
        // context. Page scripts can also trigger this path.
        finish();
        clearWebViewCache();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Hands each download to any app that handles ACTION_VIEW for the download URL in the first
     * argument; the other arguments are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String arg0, String arg1, String arg2, String arg3, long arg4) {
            Uri uri = Uri.parse(arg0);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Keeps the header title and the progress bar in step with the page, and records titles per
     * URL in url2TitleMap.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!Validators.isEmpty(title)) {
                String url = view.getUrl();
                if (url != null) {
                    // The key is the view's URL at the moment the title arrives, which is the same
                    // value onPageFinished looks up later.
                    url2TitleMap.put(url, title);
                }
                titleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears for any lower value, so a new load after a
            // finished one shows it again.
            if (newProgress == 100) {
                progressBar1.setVisibility(View.GONE);
            } else {
                if (progressBar1.getVisibility() == View.GONE)
                    progressBar1.setVisibility(View.VISIBLE);
                progressBar1.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * @描述: 重置img的标签，使图片的最大宽度不大于webview的宽度，且高度按比例显示
     */
    private void imgReset() {
        // The inline script gives every img a max width of 100% and an automatic height, so a
        // 1200px-wide image in a 360px view is shown 360px wide with its height scaled to match.
        contentWebView
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName('img'); "
                        + "for(var i=0;i<objs.length;i++)  "
                        + "{var img = objs[i];       "
                        + "img.style.maxWidth = '100%'; img.style.height = 'auto';  }" + "})()");
    }

    /**
     * @描述: 为图片注册点击事件
     */
    private void setWebImageClick() {
        // Each image click calls showBigImg through the "eduapp" bridge with the image's resolved
        // src.
        contentWebView
                .loadUrl("javascript:(function(){"
                        + "var imgs=document.getElementsByTagName(\"img\");"
                        + "for(var i=0;i<imgs.length;i++){"
                        + "imgs[i].onclick=function(){window.eduapp.showBigImg(this.src);}}})()");
    }

    /**
     * @描述: js回调，显示图片
     * @param path
     *            图片路径
     */
    @JavascriptInterface
    public void showBigImg(String path) {

        // Passes the single path as a one-element array, together with the fixed image_index and
        // param.loadtype values, to ViewImageActivity.
        LogUtils.debug("图片路径" + path);
        String[] pathArry = { path };
        Intent intent = new Intent();
        intent.setClass(this, ViewImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("image_urls", pathArry);
        intent.putExtra("image_index", 1);
        intent.putExtra("param.loadtype", 7);
        intent.putExtra("param.logined_user", loginedUser);
        startActivity(intent);
    }

    @JavascriptInterface
    public void gotologin() {

        // Saves loginedUser through LoginHelper before closing this screen.
        LoginHelper.instance(this).recordeLoginInfo(loginedUser);
        finish();
    }

    /**
     * Deletes the two web view database files and the two cache directories. A database deletion
     * error is printed and ignored, so the directory cleanup still runs.
     */
    public void clearWebViewCache() {

        // 清理Webview缓存数据库
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same directory that initWidgets set as the database and app cache path.
        File webviewPath1 = new File(this.getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/");

        File webviewPath2 = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");

        // WebView 缓存文件
        if (webviewPath2.exists()) {
            deleteFile(webviewPath2);
        }

        if (webviewPath1.exists()) {
            deleteFile(webviewPath1);
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * directory that is not empty. A missing file is ignored.
     */
    public void deleteFile(File file) {

        if (file.exists()) {

            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();

        }
    }

    /**
     * The header's back button behaves like the hardware back key: go back in history first, and
     * close only at the first page.
     */
    @Override
    public void onBackPress() {
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finishActivity();
        }
    }

    /**
     * 暂停webview
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (null != contentWebView) {
                // onPause is called by reflection. If it throws, the error is printed and
                // isOnPause stays false, so onResume does not call the view's onResume.
                contentWebView.getClass().getMethod("onPause").invoke(contentWebView, (Object[]) null);
                isOnPause = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * 恢复webview
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes only after a successful pause; the flag is cleared even when the view has
            // since become null.
            if (isOnPause) {
                if (null != contentWebView) {
                    contentWebView.getClass().getMethod("onResume").invoke(contentWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with onPageEnd in onPause, so each visible period is reported as one page view.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // step 5：释放资源
        if (null != sonicSession) {
            // The Sonic session is destroyed before the web view, and the field is nulled so it is
            // not used after destruction.
            sonicSession.destroy();
            sonicSession = null;
        }
        if (null != contentWebView) {
            // The view is detached from its parent before removeAllViews and destroy. Nulling the
            // field makes later null checks skip it.
            webviewLayout.removeView(contentWebView);
            contentWebView.removeAllViews();
            contentWebView.destroy();
            contentWebView = null;
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        isOnPause = false;
        // A CookieSyncManager instance is created before the cookie call, and removeAllCookie then
        // clears every cookie in the app's web view cookie store, not only those of this page.
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager.getInstance().removeAllCookie();
    }
}
