package net.quatenex.szxy.nx.android.interfaces;

import android.graphics.Bitmap;

/**
 * AsyncTask 成功回调
 *
 */
public interface AsyncBitmapTaskSuccessCallback {

    /**
     * 回调函数
     *
     * @param bp
     *            图片
     */
    public void successBitmapCallback(Bitmap bp);
}
