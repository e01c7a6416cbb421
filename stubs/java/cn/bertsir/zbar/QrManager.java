/*
 * Stand-in for the bertsir zbar QR scanner (a camera device). It opens no camera: startScan
 * shows a plain dialog with a text field, and the code typed there is passed to onScanSuccess.
 */
package cn.bertsir.zbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class QrManager {

	private static final QrManager instance = new QrManager();

	private QrConfig config;

	public interface OnScanResultCallback {
		void onScanSuccess(String result);
	}

	public static QrManager getInstance() {
		return instance;
	}

	public QrManager init(QrConfig config) {
		this.config = config;
		return this;
	}

	public void startScan(Activity activity, final OnScanResultCallback callback) {
		final EditText codeText = new EditText(activity);
		codeText.setHint("输入二维码内容");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (config.showTitle) {
			builder.setTitle(config.titleText);
		}
		if (config.showDes) {
			builder.setMessage(config.desText);
		}
		builder.setView(codeText).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = codeText.getText().toString().trim();
				if (code.length() > 0) {
					callback.onScanSuccess(code);
				}
			}
		}).show();
	}

}
