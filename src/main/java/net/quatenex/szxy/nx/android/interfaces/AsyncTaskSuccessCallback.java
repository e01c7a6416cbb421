package net.quatenex.szxy.nx.android.interfaces;

import net.quatenex.szxy.nx.android.entity.Result;

/**
 * AsyncTask 成功回调
 *
 */
public interface AsyncTaskSuccessCallback {

    /**
     * 回调函数
     *
     */
    public void successCallback(Result result);
}
