package net.quatenex.szxy.nx.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.user.GetTokenTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ProgressWebView;

public class WebViewActivity extends BaseActivity {
	// 加载的页面
	@InjectView(R.id.contentWebView)
	private ProgressWebView contentWebView;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.title)
	private TextView titleView;
	
	@InjectView(R.id.webHead)
	private RelativeLayout webHead;

	/**
	 * Page name reported to MobclickAgent; onPageStart and onPageEnd must use the same name.
	 */
	private final String mPageName = "WebViewPage";
	
	/**
	 * Maps a page URL to its last received title. MyWebChromeClient.onReceivedTitle writes it and
	 * onPageFinished reads it, so a page reached again shows its stored title.
	 */
	private Map<String, String> url2TitleMap=new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content);

		// umeng
		new MobclickAgentJSInterface(this, contentWebView, new WebChromeClient());

		initWidgets();
	}

	/**
	 * An empty URL only shows a toast and opens nothing. The extra keys, including the spelling
	 * titileName, must match the ones initWidgets reads.
	 */
	public static void actionStart(Activity context, String titileName,
			String webUrl, boolean isNeedToken) {
		//逻辑判断
		if(Validators.isEmpty(webUrl)){
			ToastUtils.displayTextShort(context, "未维护跳转地址");
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setFlags(262144);
		intent.putExtra("titileName", titileName);
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("isNeedToken", isNeedToken);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		WebSettings wSet = contentWebView.getSettings();  
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setSupportZoom(true);
		
		// Keeps the default agent string and adds a marker, so the pages loaded here can see the
		// app in the request.
		String ua = wSet.getUserAgentString();
        wSet.setUserAgentString(ua + "; EtohNxApp");

		wSet.setDomStorageEnabled(true);  
		// 开启 Database API支持
        wSet.setDatabaseEnabled(true);
		// Built from the files directory plus a fixed suffix; clearWebViewCache rebuilds the same
		// string, so the two must change together.
		String cacheDirPath = this.getFilesDir().getAbsolutePath()+"/data/data/net.quatenex.szxy.nx.android/cache/";
        wSet.setDatabasePath(cacheDirPath);
        wSet.setAppCachePath(cacheDirPath);
        wSet.setAppCacheEnabled(true);
		
		webHead.setVisibility(View.VISIBLE);
		String titileName = getIntent().getStringExtra("titileName");
		String webUrl = getIntent().getStringExtra("webUrl");
		// A missing extra defaults to false, so the URL is loaded directly.
		boolean isNeedToken = getIntent().getBooleanExtra("isNeedToken", false);

		titleView.setText(titileName);

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_nave_home);
		rightBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		// With a token the page loads only after the task succeeds; an empty token or a failure
		// shows a toast and leaves the WebView blank.
		if (isNeedToken) {
			//请求token
			Params params = new Params(getLoginedUser());
			GetTokenTask getTokenTask = new GetTokenTask(this,false);
			getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					String token = (String) result.getObject();
					if (Validators.isEmpty(token)) {
						ToastUtils.displayTextShort(
								WebViewActivity.this, "获取到的token为空");
					} else {
						String thirdPlatWebUrl;
						// The token joins an existing query with '&', else starts one with '?',
						// e.g. page?a=1 becomes page?a=1&token=T and page becomes page?token=T.
						if(webUrl.contains("?")){
							thirdPlatWebUrl = webUrl + "&token=" + token;
						}else{
							thirdPlatWebUrl = webUrl + "?token=" + token;
						}
						setContentWebView(thirdPlatWebUrl);
						
					}
				};
			});
			getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(WebViewActivity.this,
							result.getMessage());
				};
			});
			getTokenTask.execute(params);
		} else {
			setContentWebView(webUrl);
		}

	}

	private void setContentWebView(String webUrl) {
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条一点空间
		contentWebView.setScrollContainer(true);
		contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
		contentWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Restores a title stored earlier for this URL; pages with no stored title keep
				// the current one.
				String titileName=url2TitleMap.get(url);
				if(!Validators.isEmpty(titileName)){
					titleView.setText(titileName);
				}
			}

			/**
			 * 加载新URL,当按下链接时被调用.
			 * @param url
			 *            需要加载的URL
			 * @return 私有协议返回false，其余返回true
			 */

			// 所有链接跳转会走此方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				boolean flag = true;
				if (url.startsWith("local://")) {
					String[] params = url.replace("local://", "").split("\\?");
					if (params[0].equals("playVideo")) {
						String[] pas = params[1].split("&");
						if (pas[0].startsWith("videoUrl")) {
							String[] split = pas[0].split("=");
							String videoUrl = "http://" + split[1];
							startVideoActivity(videoUrl);
						}
					}
				} else {
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					// Returning false hands these two schemes back to the WebView for its default
					// handling.
					if ("andeduprivateapi".equals(scheme)|| "andedupayapi".equals(scheme)) {
						flag = false;
					}else{
						// All other links load in the same WebView and return true, so no outside
						// app is opened for them.
						view.loadUrl(url);
					}
				}
				return flag;
			}
		});
		contentWebView.loadUrl(webUrl);
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(!Validators.isEmpty(title)){
				String url = view.getUrl();
				if(url!=null){
					url2TitleMap.put(url, title);
				}
				titleView.setText(title);
			}
		}
		
	}

	/**
	 * Downloads are not saved here; the URL is passed in an ACTION_VIEW intent to whatever app
	 * handles it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 设置回退拦截. (non-Javadoc)
	 * 
	 * @param keyCode
	 *            返回按键
	 * @param event
	 *            事件对象
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed: it walks the web history, and on the first page it
		// finishes through finishActivity so the cache is cleared; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentWebView.canGoBack()) {
				contentWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finishActivity();// 结束
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@JavascriptInterface
	public void startVideoActivity(String videoUrl) {
		Intent intent = new Intent();
		intent.setFlags(262144);
		intent.putExtra("vedio.url", videoUrl);
		intent.setClass(this, VideoActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void finishActivity() {
		// finish comes first so the transition below applies to this close; clearing the cache
		// then runs while the activity is still shutting down.
		finish();
		clearWebViewCache();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Deletion errors are printed and ignored, so a failed step does not stop the folder cleanup
	 * that follows.
	 */
	public void clearWebViewCache() {
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(this.getFilesDir().getAbsolutePath()+"/data/data/net.quatenex.szxy.nx.android/cache/");
		File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Deletes depth-first, children before their folder, because a folder with entries cannot be
	 * removed. Taking a File, it overloads Context.deleteFile(String), so the recursive call
	 * resolves to this method.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	
	@Override
	public void onBackPress() {
		if (contentWebView.canGoBack()) {
			contentWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			finishActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
}
