/*
 * Shows the detail page of one column item passed in the "eduNews" extra: it builds a detail URL
 * from the logged-in user's website config and the item id, loads it in a WebView, and fills the
 * header text views from the same Column. When a page finishes, it injects JavaScript that shrinks
 * images to the page width and sends image clicks back through the "eduapp" bridge to showBigImg.
 * showBigImg opens the image viewer only when the page being shown has the same host as the detail
 * URL. currentPageUrl is written by the WebViewClient and read by the bridge. onDestroy tears down
 * the WebView and clears all cookies.
 */
package net.quatenex.szxy.nx.android.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * 新闻内容
 */

public class NewsContentActivity extends TitleBaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.contentTitle)
	private TextView contentTitle;
	@InjectView(R.id.timeContent)
	private TextView timeContent;
	@InjectView(R.id.punishContent)
	private TextView punishContent;
	@InjectView(R.id.addressText)
	private TextView addressText;
	@InjectView(R.id.phoneText)
	private TextView phoneText;
	@InjectView(R.id.contentwebView)
	private WebView contentwebView;
	/**
	 * Detail page address built in onCreate; isOwnHost also uses it as the reference host.
	 */
	private String url;
	@InjectView(R.id.contproBarWeb)
	private ProgressBar contproBarWeb;
	private final Handler handler = new Handler();
	private Column column = null;
	private volatile String currentPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		// The extra must be present, since the next line calls column.getId() with no null check.
		column = (Column) getIntent().getSerializableExtra("eduNews");
		 // With a configured base B and id 42, this gives B +
		 // "/column/getColumnDetailById.htm?id=42".
		 url =getLoginedUser().getWebsiteConfig().getEtohUrl()+"/column/getColumnDetailById.htm?id="+column.getId();
		initWidgets();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {

		title.setText("详情");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();

			}

		});
		rightBtn.setVisibility(View.GONE);
		WebSettings settings = contentwebView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		// Page scripts reach this activity as window.eduapp; on API 17+ they can call only methods
		// marked @JavascriptInterface.
		contentwebView.addJavascriptInterface(this, "eduapp");
		contentwebView.setWebViewClient(new MyWebViewClient());
		contentwebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shows the bar again on any progress, so a link followed inside the WebView shows
				// it after an earlier load hid it.
				if (contproBarWeb.getVisibility() != View.VISIBLE) {
					contproBarWeb.setVisibility(View.VISIBLE);
				}
				contproBarWeb.setProgress(progress);
				if (progress == 100) {
					// The 200 ms delay lets the full bar show briefly before it is hidden.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							contproBarWeb.setVisibility(View.GONE);
						}
					}, 200);
				}
			}
		});
		registerForContextMenu(contentwebView);
		contentwebView.loadUrl(url);
		contentTitle.setText(column.getTitle());
		timeContent.setText("所在地区："+column.getSource());
		punishContent.setText("阅读量："+column.getClickedCount());
		addressText.setText("地址："+column.getRemark());
		phoneText.setText("联系电话："+column.getSourceAuthor());
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded when each load starts, redirects and in-view navigation included, so
			// showBigImg checks the page actually shown.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// html加载完成之后，调整图片大小并添加点击事件
			super.onPageFinished(view, url);
			// Both scripts run only after the page finishes, because img elements may not exist
			// before then.
			imgReset();
			setWebImageClick();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 使页面在自己的webview上打开
			view.loadUrl(url);
			// Returning true after loading the URL here keeps every link inside this WebView
			// instead of passing it to another app.
			return true;
		}
	}

	// 对图片进行重置大小，宽度不超过屏幕宽度，高度根据比例自适应
	private void imgReset() {
		contentwebView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName('img'); "
						+ "for(var i=0;i<objs.length;i++)  {" + "var img = objs[i]; "
						+ "      img.style.maxWidth = '100%'; img.style.height = 'auto';  "
						+ "}" + "})()");
	}

	// 给每张图片添加点击事件，点击时调用 showBigImg 查看大图
	private void setWebImageClick() {
		contentwebView
				.loadUrl("javascript:(function(){"
						+ "var imgs=document.getElementsByTagName(\"img\");"
						+ "for(var i=0;i<imgs.length;i++){"
						+ "imgs[i].onclick=function(){window.eduapp.showBigImg(this.src);}}})()");
	}
	/**
	 * Host compare ignores case, so "News.Host" matches "news.host". It returns false when either
	 * URL is null or the page URL has no host.
	 */
	private boolean isOwnHost(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		String host = Uri.parse(pageUrl).getHost();
		String baseHost = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}

	@JavascriptInterface
	public void showBigImg(String url) {
		// Image clicks from pages on other hosts do nothing.
		if (!isOwnHost(currentPageUrl)) {
			return;
		}
		LogUtils.debug("图片路径"+url);
		// 原始图片地址
		String[] imageUrls = {url};
		Intent intent = new Intent();
		intent.setClass(this, ViewImageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", 1);
		intent.putExtra("param.loadtype", 7);
		intent.putExtra("param.logined_user", loginedUser);
		startActivity(intent);
	}



	public void doActionShare(String sharedTitle,String shareContent,String shareUrl){



		FrameHelper.showShare(this, null, sharedTitle, null,shareContent,shareUrl);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentwebView != null) {
			contentwebView.destroy();
			// Nulling the field after destroy means later code that checks for null skips the
			// destroyed WebView.
			contentwebView = null;
		}

		// removeAllCookie clears cookies for the whole app, not only those set by this page.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}
}
