// Replacement for the bigapple framework's AbstractTask, written from this app's callers.
package com.winupon.andframe.bigapple.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.ToastUtils;

/**
 * A server call off the UI thread. Subclasses do the work in doHttpRequest; an exception there gives
 * a null result. On the UI thread the progress dialog (when asked for) is shown before and dismissed
 * after, and the result goes to the null, success or fail callback. Without a success or fail callback
 * a task that shows the dialog toasts the result's message instead.
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

	protected Context context;

	private boolean showProgressDialog = true;
	private ProgressDialog progressDialog;
	private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
	private AsyncTaskFailCallback<T> asyncTaskFailCallback;
	private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

	public AbstractTask(Context context) {
		this.context = context;
	}

	public AbstractTask(Context context, boolean showProgressDialog) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
	}

	protected abstract Result<T> doHttpRequest(Object... params);

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在获取信息...");
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}

	@Override
	protected Result<T> doInBackground(Object... params) {
		try {
			return doHttpRequest(params);
		} catch (Exception e) {
			Log.e("AbstractTask", getClass().getName() + " failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result<T> result) {
		if (showProgressDialog && progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("AbstractTask", "dismiss failed", e);
			}
		}
		if (result == null) {
			if (asyncTaskResultNullCallback != null) {
				asyncTaskResultNullCallback.resultNullCallback();
			}
		} else if (result.isSuccess()) {
			if (asyncTaskSuccessCallback != null) {
				asyncTaskSuccessCallback.successCallback(result);
			} else if (showProgressDialog && result.getMessage() != null) {
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		} else {
			if (asyncTaskFailCallback != null) {
				asyncTaskFailCallback.failCallback(result);
			} else if (showProgressDialog && result.getMessage() != null) {
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		}
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
		this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
	}

	public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
		this.asyncTaskFailCallback = asyncTaskFailCallback;
	}

	public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
		this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
	}
}
