package net.quatenex.szxy.nx.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * 下载新版本安装包（Key_Down_Url）到 UPDATE_APK_PATH/APK_NAME，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends IntentService {

	private static final String KEY_DOWN_URL = "Key_Down_Url";

	private static final String CHANNEL_ID = "szxy_update";
	private static final int NOTIFICATION_ID = 1314312973;

	private NotificationManager notificationManager;

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String downloadUrl = intent == null ? null : intent.getStringExtra(KEY_DOWN_URL);
		if (downloadUrl == null || downloadUrl.length() == 0) {
			return;
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
		File apkFile = new File(Constants.UPDATE_APK_PATH + Constants.APK_NAME);
		notifyProgress("正在下载新版本", 0, true);
		try {
			download(downloadUrl, apkFile);
		} catch (IOException e) {
			LogUtils.error("下载新版本失败：" + downloadUrl, e);
			notifyProgress("新版本下载失败", 0, false);
			return;
		}
		notifyProgress("新版本下载完成", 100, false);
		install(apkFile);
	}

	private void download(String downloadUrl, File apkFile) throws IOException {
		File folder = apkFile.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							int percent = (int) (done * 100 / total);
							// The notification is redrawn at most once per 5 percent.
							if (percent - lastPercent >= 5) {
								lastPercent = percent;
								notifyProgress("正在下载新版本", percent, true);
							}
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void notifyProgress(String title, int percent, boolean ongoing) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(title).setContentText(percent + "%").setOngoing(ongoing).setAutoCancel(!ongoing);
		if (ongoing) {
			builder.setProgress(100, percent, false);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/** Opens the system installer for the downloaded package. */
	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
