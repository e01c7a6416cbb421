/*
 * Shows a web page inside an activity, optionally fetching a token and adding it to the URL before
 * the page loads. The static actionStart methods build the launching intent. onCreate reads the
 * column and calls initWidgets, which sets up the WebView and header and then either runs
 * GetTokenTask and loads from its success callback, or calls setContentWebView directly.
 * setContentWebView sets up a Sonic session, the "nxetoh" script bridge and the download, chrome
 * and view clients. File requests from the page are stored in mUploadMessage or
 * mUploadCallbackAboveL, served by take() and answered in onActivityResult. The back-key handling,
 * the hasToken flag and the lifecycle methods share this state: they destroy the Sonic session and
 * clear caches and cookies.
 */
package net.quatenex.szxy.nx.android.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.pay.ChoosePayTypeActivity;
import net.quatenex.szxy.nx.android.asynctask.user.GetTokenTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.SonicSessionClientImpl;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ProgressWebView;

import org.apache.commons.lang.StringUtils;

public class CpWebViewActivity extends BaseActivity {
	
	/**
	 * Returns after a toast when the column has no third-party URL, so no activity starts.
	 * Otherwise the column's source becomes the title and its third-party URL the page. After
	 * launch, if CacheUtils holds a value for the module named by the source, that value is cast
	 * to Integer and recorded through ModuleMiningModel with loginedUser.
	 */
	public static void actionStart(Activity activity, boolean isNeedToken, Column column, boolean showHead) {
		if(Validators.isEmpty(column.getThirdPartUrl())) {
			ToastUtils.displayTextShort(activity, "未维护跳转地址");
			return;
		}
        Intent intent = new Intent(activity, CpWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The key "titileName" must match the one read in initWidgets.
        intent.putExtra("titileName", column.getSource());
        intent.putExtra("webUrl", column.getThirdPartUrl());
        intent.putExtra("isNeedToken", isNeedToken);
        intent.putExtra("showhead", showHead);
        // addFlags keeps FLAG_ACTIVITY_NO_USER_ACTION from the setFlags call above and adds
        // CLEAR_TOP. If this activity already runs in the task, the activities above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The column travels serialised in a Bundle. onCreate reads it back, and gotoPayAct passes
        // it on to the payment screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("column", column);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        String module = column.getSource();
        if(CacheUtils.hasModuleCache(module)) {
			ModuleMiningModel.instance(activity).addMpModuleMining((Integer)CacheUtils.getModuleCache(module), loginedUser);
		}
	}
	
	/**
	 * Stays null when the string-based actionStart started the activity, because only the Column
	 * overload puts this extra.
	 */
	private Column column;
	
	/**
	 * Builds an intent for WebViewActivity with the title, URL and token flag. cpId and appPage
	 * are added only when cpId is non-empty, and an empty webUrl stops with a toast before
	 * anything starts.
	 */
	public static void actionStart(Activity activity, String titleName, String webUrl, boolean isNeedToken, String cpId, String appPage) {
		if(Validators.isEmpty(webUrl)) {
			ToastUtils.displayTextShort(activity, "未维护跳转地址");
			return;
		}
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("titileName", titleName);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("isNeedToken", isNeedToken);
        if(!StringUtils.isEmpty(cpId)){
        	intent.putExtra("cpId", cpId);
        	intent.putExtra("appPage", appPage);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	/**
	 * Request code shared by take(), which starts the chooser, and by onActivityResult and
	 * onActivityResultAboveL, which act only on results that carry it.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.webHead)
    private RelativeLayout webHead;

    /**
     * Set to null in onDestroy. After that, onPause and onResume skip it through their null
     * checks.
     */
    @InjectView(R.id.contentWebView)
    private ProgressWebView contentWebView;

    /**
     * Driven by MyWebChromeClient: hidden at progress 100, shown and updated below that.
     */
    @InjectView(R.id.progressBar1)
    private ProgressBar progressBar1;

    @InjectView(R.id.webviewLayout)
    private LinearLayout webviewLayout;

    /**
     * Fallback Uri given to the page when a chooser result has no usable data.
     */
    private Uri imageUri;

    /**
     * Callback for the older openFileChooser path, which takes a single Uri. It is set by
     * MyWebChromeClient and set back to null after each reply.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback for onShowFileChooser, which takes a Uri array. onActivityResult checks it before
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private MyWebChromeClient myWebChromeClient;

    /**
     * Set when the loaded URL contains "token". When true, the back key opens FrameMainActivity
     * instead of stepping back through web history.
     */
    private boolean hasToken;

    /**
     * Records that onPause paused the WebView, so onResume resumes it only after a pause that
     * succeeded.
     */
    private boolean isOnPause;

    /**
     * Page name sent to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "CpWebViewPage";

    /**
     * Titles from onReceivedTitle, keyed by the page URL. onPageFinished restores them, so
     * returning to a page shows the title it had before.
     */
    private Map<String, String> url2TitleMap = new HashMap<>();
    
    /**
     * Created on each setContentWebView call; destroyed and set to null in onPause and in
     * onDestroy.
     */
    SonicSession sonicSession = null;
    /**
     * Non-null only when a Sonic session was created. setContentWebView then lets the client drive
     * the load instead of calling loadUrl.
     */
    SonicSessionClientImpl sonicSessionClient = null;


    @Override
    protected void onCreate(Bundle bundle) {
        // The column is read before initWidgets, so the field is set before any page script can
        // call gotoPayAct.
        super.onCreate(bundle);
        setContentView(R.layout.webview_content);
        Intent intent = getIntent();
        column = (Column) intent.getSerializableExtra("column");
        initWidgets();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWidgets() {
        WebSettings webSetting = contentWebView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        String userAgent = webSetting.getUserAgentString();
        // Servers receive the default agent extended with the app version. With version name 2.1
        // the agent ends in "; EtohNxApp:etohApp/2.1".
        webSetting.setUserAgentString(userAgent + "; EtohNxApp:etohApp/" + VersionUtils.getVersionName(this));
        // LOAD_NO_CACHE makes the WebView fetch from the network instead of its HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // clearWebViewCache builds the same path to delete this directory, so the two strings must
        // stay equal.
        String cachePath = getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/";
        webSetting.setDatabasePath(cachePath);
        webSetting.setAppCachePath(cachePath);
        webSetting.setAppCacheEnabled(true);
        webHead.setVisibility(View.VISIBLE);
        final String titleName = getIntent().getStringExtra("titileName");
        final String webUrl = getIntent().getStringExtra("webUrl");
        // showhead defaults to true, so callers that leave it out get the header. isNeedToken
        // defaults to false, so those callers load the URL directly.
        boolean showHead = getIntent().getBooleanExtra("showhead", true);
        boolean isNeedToken = getIntent().getBooleanExtra("isNeedToken", false);
        if (!showHead) {
            webHead.setVisibility(View.GONE);
        }
        titleView.setText(titleName);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back in web history, or finishes with the cache and cookie cleanup in
                // finishActivity.
                onBackPress();
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_nave_home);
        // Opens FrameMainActivity with fromWhere "from_cp" and leaves this activity running.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
        		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(CpWebViewActivity.this, FrameMainActivity.class);
                intent.putExtra("fromWhere", "from_cp");
                startActivity(intent);
            }
        });
        // With a token needed, the page loads only inside the success callback. A failure or an
        // empty token shows a toast and leaves the WebView blank.
        if (isNeedToken) {
            Params param = new Params(getLoginedUser());
            GetTokenTask task = new GetTokenTask(this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    String token = (String) result.getObject();
                    if (Validators.isEmpty(token)) {
                        ToastUtils.displayTextShort(CpWebViewActivity.this, "获取到的token为空");
                    } else {
                        String url = "";
                        // Token rules: "a?token=" gives "a?token=T"; "a?x=1" gives
                        // "a?x=1&token=T"; "a" gives "a?token=T". The first case assumes the token
                        // parameter is left empty at the end of the URL.
                        if (webUrl.contains("?token=") || webUrl.contains("&token=")) {
                            url = webUrl + token;
                        } else {
                            if (webUrl.contains("?")) {
                                url = webUrl + "&token=" + token;
                            } else {
                                url = webUrl + "?token=" + token;
                            }
                        }
                        setContentWebView(url);
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(CpWebViewActivity.this, result.getMessage());
                }
            });
            task.execute(param);
        } else {
            setContentWebView(webUrl);
        }
    }

    /**
     * Called once per activity from initWidgets, either directly or from the token callback. It
     * prepares the session and clients first, so everything is in place before the first load.
     */
    private void setContentWebView(final String url) {
    	SonicSessionConfig sonicConfig = new SonicSessionConfig.Builder().build();
    	// createSession may return null. The code then falls through to a plain loadUrl at the end
    	// of this method.
    	SonicEngine.getInstance().preCreateSession(url, sonicConfig);
    	sonicSession = SonicEngine.getInstance().createSession(url, sonicConfig);
    	if (null != sonicSession) {
    	    sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
    	}
        WebSettings webSetting = contentWebView.getSettings();
        // Any URL with "token" anywhere in it sets the flag, including one the server supplied
        // this way. For example, "x?token=T" sets it, and the back key then changes behaviour.
        if (url.contains("token")) {
            hasToken = true;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets HTTPS pages load some HTTP content. setMixedContentMode
            // exists only from API 21, hence the version check.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setJavaScriptEnabled(true);
        // Exposes this activity to page script as "nxetoh". On API 17 and above, script can call
        // only the @JavascriptInterface methods: gotoPayAct, gotoCallPhone, finishActivity and
        // startVideoActivity.
        contentWebView.addJavascriptInterface(this, "nxetoh");
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentWebView.setScrollContainer(true);
        contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
        myWebChromeClient = new MyWebChromeClient();
        contentWebView.setWebChromeClient(myWebChromeClient);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Looks up the title stored for this URL. A missing or empty title leaves the
                // current header text unchanged.
                String title = url2TitleMap.get(url);
                if (!Validators.isEmpty(title)) titleView.setText(title);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                if (url.startsWith("local://")) {
                    String urlCommand = url.replace("local://", "");
                    String[] urlCommands = urlCommand.split("\\?");
                    if (urlCommands[0].equals("playVideo")) {
                        String params = urlCommands[1];
                        String[] paramArray = params.split("&");
                        if (paramArray[0].startsWith("videoUrl")) {
                            String vedioUrl = "http://" + paramArray[0].split("=")[1];
                            startVideoActivity(vedioUrl);
                        }
                    }
                    return true;
                }

                // The "andeduprivateapi" and "andedupayapi" schemes return true, so the WebView
                // ignores them. Other URLs below API 26 are loaded here and consumed. From API 26
                // the method returns false and the WebView loads them itself.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // 约定的 js 协议不交给 WebView 加载
                if (!"andeduprivateapi".equals(scheme) && !"andedupayapi".equals(scheme)) {
                    if (Build.VERSION.SDK_INT < 26) {
                    	view.loadUrl(url);
                    	return true;
                    }
                    return false;
                }
                return true;
            }
            
            @Override
			public WebResourceResponse shouldInterceptRequest(
					WebView view, String url) {
            	// Requests whose URL contains either fragment get an empty text/html response,
            	// because the stream's read returns -1 at once. Other requests go to the default
            	// handling.
            	if(url.contains("yellowto") || url.contains("users.51")) {
            		Log.d("拦截的js", url);
            		WebResourceResponse response = new WebResourceResponse(
        			        "text/html", "UTF-8", new InputStream() {
        			            @Override
        			            public int read() throws IOException {
        			                return -1;
        			            }
        			        }); 
            		return response;
            	} else {
            		return super.shouldInterceptRequest(view, url);
            	}
            	
            		
			}
        });
        
        // With a Sonic client, binding the WebView and then calling clientReady lets Sonic supply
        // the page. Without one, the URL loads directly.
        if(null != sonicSessionClient) {
        	sonicSessionClient.bindWebView(contentWebView);
	        sonicSessionClient.clientReady();
        } else {
	        contentWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // The back key is always consumed here. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasToken) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(CpWebViewActivity.this, FrameMainActivity.class);
                intent.putExtra("fromWhere", "from_cp");
                startActivity(intent);
            } else {
                if (contentWebView.canGoBack()) {
                    contentWebView.goBack();
                } else {
                    finishActivity();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }


    /**
     * Checks the camera permission, then the storage permission. If either is missing, it shows a
     * toast and answers every pending callback with null, so the page's file request ends.
     * Otherwise it opens a chooser with the gallery as the main entry and each camera app as an
     * extra entry.
     */
    private void take() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ToastUtils.displayTextShort(this, "请打开设置中的相机权限");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            return;
        }
        if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.displayTextShort(this, "请打开设置中的SD卡存储权限");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            return;
        }
        File path = new File(Constants.IMAGE_PATH_TEMP);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg");
        if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(this, "net.quatenex.szxy.nx.android.fileprovider", file);
        } else {
            Uri.fromFile(file);
        }
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Makes one explicit capture intent per camera activity found, each pinned to its package
        // and component and granted read access to URIs.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        // EXTRA_INITIAL_INTENTS lists the camera intents beside the gallery picker in the same
        // chooser. The result comes back with FILECHOOSER_RESULTCODE.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }


    @JavascriptInterface
    public void gotoPayAct(String code) {
        // The cached value for the code decides the path. 1 shows an alert inside the page. Any
        // other value, a missing value or a failed cast counts as 0, opens ChoosePayTypeActivity
        // and finishes this activity.
        if (Validators.isEmpty(code)) {
            ToastUtils.displayTextShort(this, "参数错误");
        } else {
            Object obj = CacheUtils.getObjectFromCache(code);
            int type = 0;
            try {
                if (obj != null) type = (Integer) CacheUtils.getObjectFromCache(code);
            } catch (Exception e) {
                type = 0;
            }
            if (type == 1) {
                // The platform calls bridge methods off the main thread. post runs loadUrl on the
                // view's UI thread.
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl("javascript:alert('当前套餐已订购，请稍后刷新重试');");
                    }
                });
            } else {
                Intent intent = new Intent();
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	            intent.setClass(this, ChoosePayTypeActivity.class);
	            intent.putExtra("code", code);
	            intent.putExtra("column", column);
	            startActivity(intent);
	            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	            finish();
            }
        }
    }

    @JavascriptInterface
    public void gotoCallPhone(String code) {
        // Finishes, then opens the dialer with "tel:" plus the code. ACTION_DIAL only fills in the
        // number and does not place the call.
        finish();
        // 用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + code));
        startActivity(intent);
    }

    @JavascriptInterface
    public void finishActivity() {
        // Deletes the WebView database files and cache folders, then removes every cookie through
        // the process-wide CookieManager, which affects all WebViews in the app.
        // CookieSyncManager.createInstance must come before getInstance().sync().
        finish();
        clearWebViewCache();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns early when no page callback is pending, so a late or repeated result is
            // ignored.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri result = null;
                // Uses the returned data Uri when there is one. Otherwise it saves the "data"
                // thumbnail Bitmap from the extras to MediaStore and uses the content Uri that
                // insertImage returns.
                if (intent.getData() != null) {
                    result = intent.getData();
                } else {
                    // 没有返回数据时，保存拍照返回的图片
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                    result = Uri.parse(url);
                }
                // Storing the chosen or saved Uri as data lets onActivityResultAboveL read it
                // through getDataString.
                intent.setData(result);
                if (null != mUploadCallbackAboveL) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (null != mUploadMessage) {
                    // Gives imageUri when no result Uri was found, and clears the callback either
                    // way.
                    if (result == null) {
                        mUploadMessage.onReceiveValue(imageUri);
                        mUploadMessage = null;
                    } else {
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                }
            } else {
                // On cancel or failure, both callbacks get null and are cleared, so the page's
                // file request ends.
                if (null != mUploadCallbackAboveL) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (intent == null) {
            results = new Uri[]{imageUri};
        } else {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // With nothing collected, imageUri is sent. The callback is cleared on both branches.
            results = new Uri[]{imageUri};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
        return;

    }

    /**
     * Exceptions from deleting the databases are only printed. Then it removes, depth first, the
     * webviewCache folder under the cache dir and the app-cache path set in initWidgets. It runs
     * from finishActivity and from every onPause.
     */
    public void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/data/data/net.quatenex.szxy.nx.android/cache/");
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    @JavascriptInterface
    public void startVideoActivity(String url) {
        // Script can call this too. The URL is passed under the extra key "vedio.url".
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("vedio.url", url);
        intent.setClass(this, VideoActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes children before their folder, since a folder can only be deleted once it is empty.
     * It takes a File, so it overloads Context.deleteFile(String) rather than replacing it.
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

    @Override
    public void onBackPress() {
        // Unlike onKeyDown, this path ignores hasToken and always steps back or finishes.
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finishActivity();
        }
    }


    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not download the file itself. The URL goes to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Drives the progress bar and the header title, and sends the page's file requests to take().
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 40 shows the bar at 40, and 100 hides it. A later value below 100
            // shows it again for the next navigation.
            if (newProgress == 100) {
                progressBar1.setVisibility(View.GONE);
            } else {
                if (progressBar1.getVisibility() == View.GONE)
                    progressBar1.setVisibility(View.VISIBLE);
                progressBar1.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!Validators.isEmpty(title)) {
                // Stores the title under the URL the view reports at that moment, which
                // onPageFinished looks up later.
                String url = view.getUrl();
                if (url != null) {
                    url2TitleMap.put(url, title);
                }
                titleView.setText(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this code will answer the callback, either from take() or from
            // onActivityResult.
            mUploadCallbackAboveL = filePathCallback;
            take();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs,
                                    String acceptType) {
            mUploadMessage = uploadMsgs;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            take();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each pause destroys the Sonic session and clears the WebView caches. The WebView is then
        // paused by reflection, and isOnPause becomes true only if that call succeeds. Failures
        // are only printed.
        if(sonicSession != null) {
        	sonicSession.destroy();
    		sonicSession = null;
        }
        clearWebViewCache();
        try {
            if (contentWebView != null) {
                contentWebView.getClass().getMethod("onPause").invoke(contentWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView only after a pause that succeeded, then resets the flag.
            if (isOnPause) {
                if (contentWebView != null)
                    contentWebView.getClass().getMethod("onResume").invoke(contentWebView, (Object[]) null);
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sonicSession != null) {
        	sonicSession.destroy();
    		sonicSession = null;
        }
        // Removes the WebView from its layout before destroying it, then sets the field to null so
        // later null checks skip it. Cookies are removed after that without a sync call.
        if (contentWebView != null) {
            webviewLayout.removeView(contentWebView);
            contentWebView.removeAllViews();
            contentWebView.destroy();
            contentWebView = null;
        }
        isOnPause = false;
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
