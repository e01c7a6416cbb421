/*
 * Downloads a URL to a local file while driving a circular progress bar. execute expects two
 * Params, the URL string first and the destination path second. The file is truncated, then the
 * response is streamed into it in 10 KB chunks, with a percentage published after each chunk. The
 * bar is shown at start and hidden when the task ends. A success Result carries the file path and
 * goes through AbstractTask's callbacks.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.view.video.NumberCircleProgressBar;

public class DownLoadVideoTask extends AbstractTask {

    private NumberCircleProgressBar progressBar;
    public DownLoadVideoTask(Context context, boolean isShowProgressDialog, NumberCircleProgressBar progressBar) {
        super(context, isShowProgressDialog);
        this.progressBar = progressBar;
    }

    /**
     * Loop guard for the read loop; the finally block sets it to false once the download ends.
     */
    private boolean finished = true;

    @Override
    protected Result doHttpRequest(Params... params) {
        String urlStr = (String)(params[0].getObject());
        String fileAddress = (String)(params[1].getObject());
        RandomAccessFile threadFile = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(true);
            // Total size from the Content-Length header, used for the percentage and as the point
            // where reading stops.
            int max = conn.getContentLength();
            inputStream = conn.getInputStream();
            File file = new File(fileAddress);
            // Creates missing parent directories so the RandomAccessFile can be opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            threadFile = new RandomAccessFile(file, "rw");
            // 从文件开头写入
            threadFile.seek(0);
            // Truncating drops any bytes left at this path from an earlier, longer file.
            threadFile.setLength(0);
            byte[] buf = new byte[10240];
            int offset = 0;
            while (finished) {
                int len = inputStream.read(buf);
                if(len == -1){
                    break;
                }
                threadFile.write(buf, 0, len);
                offset += len;
                // Example: 20480 of 102400 bytes gives 20.0, published as 20. The second published
                // value is not read by onProgressUpdate.
                float curProgeress = (float)(offset*100.0f)/max;
                publishProgress((int)curProgeress,0);
                // Stops once the declared length has arrived, without waiting for end of stream.
                if(offset == max){
                    break;
                }
                // Short pause between chunks; an interrupt during it ends in the
                // InterruptedException branch.
                Thread.sleep(10);
            }
            inputStream.close();
            threadFile.close();
            conn.disconnect();
            return new Result(true,fileAddress);
        } catch (MalformedURLException e) {
            // All three failure branches return the same failed Result, which AbstractTask routes
            // to the fail callback.
            e.printStackTrace();
            return new Result(false,"下载失败,格式或者路径错误");
        } catch (IOException e) {
            e.printStackTrace();
            return new Result(false,"下载失败,格式或者路径错误");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return new Result(false,"下载失败,格式或者路径错误");
        } finally {
            // Closes again so resources are released on the error paths too; the file and
            // connection are closed here only if the input stream was opened.
            finished = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                    if (threadFile != null) {
                        threadFile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the whole-number percentage published by doHttpRequest.
        progressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }
    @Override
    protected void onPostExecute(Result result) {
        // Hides the bar before the base class dispatches callbacks and dismisses its dialog.
        progressBar.setVisibility(View.INVISIBLE);
        super.onPostExecute(result);
    }
    @Override
    protected void onPreExecute() {
        // Resets the bar to 0 before the base class may show its progress dialog.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        super.onPreExecute();
    }
}
