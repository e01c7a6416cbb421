/*
 * Shows an update prompt whose texts are fixed at construction and placed into the
 * download_apk_dialog layout in onCreate. The button handlers read the listener fields only when
 * clicked, so the two setters work whether called before or after show. A supplied listener
 * replaces the default dismiss, so it must close the dialog itself if the dialog should close.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;

/**
 * 版本升级提示框：应用名、新版本、更新时间、更新内容，按钮“立即更新”和“以后再说”
 */
public class DownloadApkDialog extends Dialog {

	private final String appName;
	private final String title;
	private final String time;
	private final String content;
	private View.OnClickListener onPositiveClickListener;
	private View.OnClickListener onCancelClickListener;

	/**
	 * @param appName 应用名称
	 * @param title   新版本名称
	 * @param time    更新时间
	 * @param content 更新内容
	 */
	public DownloadApkDialog(Context context, int theme, String appName, String title, String time, String content) {
		super(context, theme);
		this.appName = appName;
		this.title = title;
		this.time = time;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_apk_dialog);

		// The layout must hold these ids with these view types; a missing id fails with a
		// NullPointerException when its view is used below.
		TextView appNameText = (TextView) findViewById(R.id.appNameText);
		TextView versionText = (TextView) findViewById(R.id.versionText);
		TextView updateTimeText = (TextView) findViewById(R.id.updateTimeText);
		TextView updateContentText = (TextView) findViewById(R.id.updateContentText);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		appNameText.setText(appName);
		// A null title or time shows only the label instead of the text "null".
		versionText.setText("最新版本：" + (title == null ? "" : title));
		updateTimeText.setText("更新时间：" + (time == null ? "" : time));
		updateContentText.setText(content);
		// ScrollingMovementMethod lets a long update text scroll inside its TextView.
		updateContentText.setMovementMethod(ScrollingMovementMethod.getInstance());

		btnOK.setText("立即更新");
		btnCancel.setText("以后再说");
		// 未设置监听时按钮只关闭对话框
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPositiveClickListener != null) {
					onPositiveClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setOnPositiveClickListener(View.OnClickListener onPositiveClickListener) {
		this.onPositiveClickListener = onPositiveClickListener;
	}

	public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}
}
