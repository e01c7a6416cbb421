/*
 * Base for background tasks that run one request off the main thread and route its Result to
 * callbacks. Subclasses implement only doHttpRequest. onPreExecute can show a non-cancelable
 * progress dialog, and doInBackground turns any exception into a null result. onPostExecute then
 * calls the null, success or fail callback and dismisses the dialog. Callbacks are read in
 * onPostExecute, so they should be set before execute.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;

import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public abstract class AbstractTask extends AsyncTask<Params, Integer, Result> {

    /**
     * Also decides whether a missing success or fail callback falls back to a toast of the result
     * message.
     */
    private boolean isShowProgressDialog = true;

    protected final Context context;

    /**
     * Created lazily in onPreExecute, only when isShowProgressDialog is true; onPostExecute
     * dismisses it under the same flag.
     */
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;

    private AsyncTaskFailCallback asyncTaskFailCallback;

    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

    /**
     *
     * @param context
     *            Activity instance
     */
    public AbstractTask(Context context) {
        this.context = context;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在获取信息...");
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            // Exceptions are logged and swallowed, so a failing subclass reaches onPostExecute as
            // a null result instead of crashing the worker thread.
            result = doHttpRequest(params);
        } catch (Exception e) {
            LogUtils.error("CallPhoneTask获取数据异常：" + e);
        }
        return result;
    }


    @Override
    protected void onPostExecute(Result result) {
        // A null result skips both success and fail handling and shows no toast; only the optional
        // null callback runs.
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
            if (isShowProgressDialog) {
                progressDialog.dismiss();
            }
            return;
        }
        if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            } else if (isShowProgressDialog) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        } else {
            if (asyncTaskFailCallback != null) {
                asyncTaskFailCallback.failCallback(result);
            } else if (isShowProgressDialog) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        }

        if (isShowProgressDialog) {
            progressDialog.dismiss();
        }
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }

    /**
     * Runs on the background thread; returning null or throwing both lead to the null-result path
     * in onPostExecute.
     */
    protected abstract Result doHttpRequest(Params... params);

}
