/*
 * Adds a 3dp horizontal ProgressBar as a child of the WebView and drives it from a built-in
 * WebChromeClient: progress below 100 shows and updates the bar, and 100 hides it. onScrollChanged
 * moves the bar's absolute position to the scroll offset, so the bar stays at the visible top
 * while the page scrolls.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的WebView。进度条由默认的WebChromeClient驱动，加载完隐藏；
 * 调用方设置自己的WebChromeClient后由调用方自行显示进度，这里的进度条保持隐藏。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// progressBarStyleHorizontal gives a flat bar whose default range is 0..100, matching
		// WebView progress.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// A WebView is an AbsoluteLayout, so its children take AbsoluteLayout.LayoutParams. The x
		// and y set here start at 0 and are updated on scroll.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条固定在可见区域顶部
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// WebView children move with the content, so the offset must follow the scroll position.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
