package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.HttpUtils;

import java.io.File;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;

/**
 * 下载文档
 */
public class DownLoadFiles extends AbstractTask
{

    private final String url;

    private final File file;

    public DownLoadFiles(Context context, String mUrl, File mFile, boolean isShowDialog)
    {
        super(context, isShowDialog);
        this.url = mUrl;
        this.file = mFile;

    }

    /**
     * The params are not used. On success the Result object is the same File given to the
     * constructor. Any download exception gives a failure with a null message.
     */
    @Override
    protected Result doHttpRequest(Params... param)
    {

        try
        {
            HttpUtils.downloadURLToFile(url, file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Result(false, null);
        }
        return new Result(true, null, file);
    }

}
