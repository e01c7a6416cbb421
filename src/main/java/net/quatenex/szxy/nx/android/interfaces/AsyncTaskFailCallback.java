package net.quatenex.szxy.nx.android.interfaces;

import net.quatenex.szxy.nx.android.entity.Result;

/**
 * AsyncTask 失败回调
 *
 */
public interface AsyncTaskFailCallback {

    /**
     * 回调函数
     *
     */
    public void failCallback(Result result);
}
