/*
 * Decodes an image file off the main thread and passes the bitmap to a success callback. When
 * decoding yields nothing, it calls the fail callback instead. The file path comes from the
 * constructor, and the Params given to execute are not read.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.interfaces.AsyncBitmapTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncBitmapTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.LogUtils;

public abstract class BitmapWorkerTask extends AsyncTask<Params, Integer, Bitmap> {

    protected final Context context;

    private String imagePath;

    /**
     * Both callbacks are optional; when the matching one is unset, the outcome is dropped.
     */
    private AsyncBitmapTaskSuccessCallback asyncBitmapTaskSuccessCallback;

    private AsyncBitmapTaskFailCallback asyncBitmapTaskFailCallback;

    public BitmapWorkerTask(Context context,String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    @Override
    protected Bitmap doInBackground(Params... params) {
        Bitmap result = null;
        try {
            // BitmapFactory.decodeFile returns null for a missing or undecodable file rather than
            // throwing, so that case goes to the fail callback.
            result = BitmapFactory.decodeFile(imagePath);
        } catch (Exception e) {
            LogUtils.error("CallPhoneTask获取数据异常：" + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result != null){
            if (asyncBitmapTaskSuccessCallback != null) {
                asyncBitmapTaskSuccessCallback.successBitmapCallback(result);
            }
        }else{
            if(asyncBitmapTaskFailCallback != null) {
                // The argument is always null here, so the callee learns only that decoding
                // failed.
                asyncBitmapTaskFailCallback.failBitmapCallback(result);
            }
        }
    }

    public void setAsyncBitmapTaskSuccessCallback(AsyncBitmapTaskSuccessCallback asyncBitmapTaskSuccessCallback) {
        this.asyncBitmapTaskSuccessCallback = asyncBitmapTaskSuccessCallback;
    }

    public void setAsyncBitmapTaskFailCallback(AsyncBitmapTaskFailCallback asyncBitmapTaskFailCallback) {
        this.asyncBitmapTaskFailCallback = asyncBitmapTaskFailCallback;
    }
}
