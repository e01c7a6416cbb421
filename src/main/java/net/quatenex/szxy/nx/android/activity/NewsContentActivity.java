/*
 * Shows one news column item in a WebView. The Column arrives as the serializable "eduNews" extra,
 * and its id is added to the logged-in user's configured site URL to form the page address. That
 * same URL is used for sharing. A progress bar follows page loading. The title, modify date and
 * click count are filled from the Column itself, not from the page.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class NewsContentActivity extends TitleBaseActivity {

	@InjectView(R.id.contentwebView)
    private WebView contentwebView;
	
	@InjectView(R.id.contentTitle)
	private TextView contentTitle;
	
	@InjectView(R.id.timeContent)
	private TextView timeContent;
	
	@InjectView(R.id.clickCount)
	private TextView clickCount;
	
	@InjectView(R.id.punishContent)
	private TextView punishContent;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.contproBarWeb)
	private ProgressBar contproBarWeb;
	
	@InjectView(R.id.title)
	private TextView title;
	
	private String url;
	
	private final Handler handler = new Handler();
	
	private Column column = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		column = (Column) getIntent().getSerializableExtra("eduNews");
		// For example, with an Etoh URL of X and column id 12, the page loaded is
		// X/column/getColumnDetailById.htm?id=12.
		url = getLoginedUser().getWebsiteConfig().getEtohUrl()+"/column/getColumnDetailById.htm?id="+column.getId();
		initWidgets();
	}
	
	
	private void initWidgets() {
		title.setText(column.getTitle());
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPress();
			}
		});
		rightBtn.setText("分享");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shares the page URL with the column title as text and the column source as
				// comment, using a fixed icon image under Constants.IMAGE_PATH.
				doActionShare(url, column.getTitle(), column.getSource());
			}
		});

		// Sets UTF-8 as the default encoding for page content that does not declare one.
		contentwebView.getSettings().setDefaultTextEncodingName("UTF-8");
		contentwebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(final WebView view, final int newProgress) {
				// The bar is shown again on any progress update, so a new load after a finished
				// one brings it back.
				if (contproBarWeb.getVisibility() != View.VISIBLE) {
					contproBarWeb.setVisibility(View.VISIBLE);
				}
				contproBarWeb.setProgress(newProgress);
				// At 100 the bar is hidden after 200 ms instead of at once, so the full bar is
				// briefly visible.
				if (newProgress == 100) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							contproBarWeb.setVisibility(View.GONE);
						}
					}, 200);
				}
			}
		});
		// Registering the WebView lets a long press on it open this activity's context menu.
		registerForContextMenu(contentwebView);
		contentwebView.loadUrl(url);
		
		contentTitle.setText(column.getTitle());
		timeContent.setText(DateUtils.date2StringByDay(column.getModifyTime()));
		clickCount.setText("点击量:"+column.getClickedCount());
	}
	
	
	
	public void doActionShare(String url, String shareText, String comment) { 
		FrameHelper.showShare(this, url, shareText, Constants.IMAGE_PATH + "icon_jxhl.jpg", comment);
	}
}
