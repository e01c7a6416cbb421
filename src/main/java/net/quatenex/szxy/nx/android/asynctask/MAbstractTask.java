/*
 * Wraps the framework's generic AbstractTask so every subclass gets a cancelable "please wait"
 * progress dialog and an offline check. The network is tested before the subclass's onHttpRequest
 * runs. When it is absent, doHttpRequest returns null without sending a request, and the
 * null-result callback set in initTask shows a short "no network connection" toast if the device
 * is still offline.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;

public abstract class MAbstractTask<T> extends com.winupon.andframe.bigapple.asynctask.AbstractTask<T>{



    public MAbstractTask(Context context) {
        super(context);
        // Runs after super so that the inherited context is already set when the dialog is built
        // from it.
        initTask();
    }

    public MAbstractTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
        initTask();
    }

    private void initTask(){

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(true);
        setProgressDialog(progressDialog);

        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                if(!ContextUtils.hasNetwork(context)){
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result<T> doHttpRequest(Object... params) {
        if(!ContextUtils.hasNetwork(context)){
            return null;
        }

        return onHttpRequest(params);
    }

    protected abstract Result<T> onHttpRequest(Object... params);
}
