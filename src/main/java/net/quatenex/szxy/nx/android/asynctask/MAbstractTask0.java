/*
 * Adds the same offline guard as the generic wrapper, but to the project's own AbstractTask, which
 * works with Params arguments and untyped Result objects. Subclasses implement onHttpRequest, and
 * doHttpRequest calls it only when ContextUtils reports a network. Otherwise it returns null, so
 * the result-null callback can show a "no network connection" toast. Unlike the generic wrapper,
 * this class installs no custom progress dialog.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;

public abstract class MAbstractTask0 extends AbstractTask {

    public MAbstractTask0(Context context) {
        super(context);
        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                if(!ContextUtils.hasNetwork(context)){
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    public MAbstractTask0(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                if(context == null){ //context 可能为 null
                    return;
                }

                if(!ContextUtils.hasNetwork(context)){
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        if(!ContextUtils.hasNetwork(context)){
            return null;
        }

        return onHttpRequest(params);
    }

    /**
     * Called only when a network is present; if it returns null, that result reaches the same
     * null-result callback as the offline case.
     */
    protected abstract Result onHttpRequest(Params... params);
}
