/*
 * Asks the user whether to update, downloads the package with a cancellable progress dialog, then
 * opens the system installer. doUpdate shows the question; on yes, download starts a worker thread
 * that runs save, and every UI change goes through the main-thread handler. The cancelled flag is
 * shared between the cancel button and the worker. The final main-thread step either installs the
 * package or deletes the partial file and reports the reason through the listener.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.winupon.andframe.bigapple.utils.update.CancelEvent;
import com.winupon.andframe.bigapple.utils.update.UpdateCancelListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 询问后下载安装包（进度框显示进度，可取消），下载完成后打开安装界面
 */
public class UpdateManagerBigApple {

	/** The user said no to the download, or cancelled it while it ran. */
	public static final int EVENT_CANCELLED_BY_USER = 4;
	/** The download failed. */
	public static final int EVENT_DOWNLOAD_FAILED = 5;

	private final Context context;
	/**
	 * Bound to the main looper, so posts from the download thread update the dialogs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UpdateCancelListener updateCancelListener;
	/**
	 * Volatile because the cancel button sets it on the UI thread while the download thread reads
	 * it.
	 */
	private volatile boolean cancelled;

	public UpdateManagerBigApple(Context context) {
		this.context = context;
	}

	public void setUpdateCancelListener(UpdateCancelListener updateCancelListener) {
		this.updateCancelListener = updateCancelListener;
	}

	/**
	 * Asks with message; on yes downloads downloadUrl to filePath and opens the installer.
	 */
	public void doUpdate(final String downloadUrl, final String filePath, String message) {
		// setCancelable(false) leaves the two buttons as the only way out, so every path ends in
		// either a download or a cancel event.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(downloadUrl, new File(filePath));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fireCancel(EVENT_CANCELLED_BY_USER);
					}
				}).setCancelable(false).show();
	}

	private void download(final String downloadUrl, final File file) {
		// Resetting the flag lets a new download run after an earlier cancelled one.
		cancelled = false;
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载...");
		progressDialog.setMax(100);
		// Back cannot close the dialog, so cancelling always goes through the button and sets the
		// flag.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the flag is set; the worker notices it at the next buffer and stops there.
				cancelled = true;
			}
		});
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					// save returns false for a cancel, and an IOException for a failure leaves
					// done false too; the cancelled flag tells the two apart.
					done = save(downloadUrl, file, progressDialog);
				} catch (IOException e) {
					LogUtils.error("下载失败：" + downloadUrl, e);
				}
				final boolean finished = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (finished) {
							install(file);
						} else if (cancelled) {
							// The partial file is removed, so a later run never sees an incomplete
							// package at filePath.
							file.delete();
							fireCancel(EVENT_CANCELLED_BY_USER);
						} else {
							file.delete();
							ToastUtils.displayTextShort(context, "下载失败");
							fireCancel(EVENT_DOWNLOAD_FAILED);
						}
					}
				});
			}
		}.start();
	}

	/** false when the user cancelled before the end. */
	private boolean save(String downloadUrl, File file, final ProgressDialog progressDialog) throws IOException {
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// Timeouts of 10 s to connect and 30 s between reads turn a stalled server into an
		// IOException and a failed download.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			// Any status other than 200, redirects included, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; then the bar stays at 0.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked before writing, so a cancel stops without writing the buffer just
					// read.
					if (cancelled) {
						return false;
					}
					out.write(buffer, 0, n);
					read += n;
					if (total > 0) {
						// The percentage is computed in long arithmetic: 3,276,800 of 6,553,600
						// bytes gives 50.
						final int percent = (int) (read * 100 / total);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
				// A cancel after the last buffer still returns false.
				return !cancelled;
			} finally {
				// Closing in finally also runs on the early return for a cancel, so the file is
				// released before it is deleted.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From Android 7 the package is handed over through the FileProvider with a read grant,
		// since the installer cannot open a file: Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * The listener is optional; without one, cancels and failures are silent apart from the toast.
	 */
	private void fireCancel(int event) {
		if (updateCancelListener != null) {
			updateCancelListener.updateCancel(new CancelEvent(event));
		}
	}
}
