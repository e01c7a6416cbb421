package net.quatenex.szxy.nx.android.interfaces;

import android.graphics.Bitmap;

/**
 * AsyncTask 失败回调
 *
 */
public interface AsyncBitmapTaskFailCallback {

    /**
     * 回调函数
     *
     * @param bp
     *            图片
     */
    public void failBitmapCallback(Bitmap bp);
}
