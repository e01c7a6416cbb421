/*
 * Shows one image full screen, chosen by the PARAM_SHOW_TYPE intent extra. The image is either a
 * drawable resource, an account profile picture loaded by URL, or a chat-message picture. For a
 * message picture not yet on disk, a worker thread requests it from MsgClient. That thread reports
 * percentage progress and the final result through the Handler. onDestroy interrupts the thread so
 * it ends without showing the failure toast.
 */
package net.quatenex.szxy.nx.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.socket.OnProgressListener;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ImageActivity extends BaseActivity {

    /**
     * Intent extra keys read by the loaders below.
     */
    public static final String PARAM_SHOW_TYPE = "param.show.type";
    public static final String PARAM_PIC_RESID = "param.pic.resid";
    public static final String PARAM_PIC_URL = "param.pic.url";
    public static final String PARAM_MSG_ID = "param.msg.id";
    public static final String PARAM_TO_TYPE = "param.toType";
    public static final String PARAM_ACCOUNTID = "param.accountid";
    public static final String PARAM_SHOW_URL = "param.show.url";
    public static final String PARAM_SHOW_RESID = "param.show.resid";
    public static final String PARAM_SHOW_LOCAL_URL = "param.show.local.url";
    /**
     * Accepted values for PARAM_SHOW_TYPE.
     */
    public static final int PARAM_SHOW_TYPE_BY_RESID = 1;// 按照图片资源展示
    public static final int PARAM_SHOW_TYPE_BY_PROFILEPIC = 2;// 根据账号头像地址展示
    public static final int PARAM_SHOW_TYPE_BY_WXMSGPIC = 3;// 展示微信用户发送的图片
    @InjectView(R.id.image)
    private ImageView image;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.progressTextView)
    private TextView progressTextView;

    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    /**
     * Built when the activity is constructed on the main thread, so posted Runnables run there.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can interrupt a download still in progress.
     */
    private Thread imageGetThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API level 4 or below uses a separate layout; both must define the image, progressBar and
        // progressTextView ids.
        if (Build.VERSION.SDK_INT <= 4) {
            setContentView(R.layout.image_l4);
        } else {
            setContentView(R.layout.image_h4);
        }

        // A missing or unknown type falls to -1, and the layout's own content stays shown.
        switch (getIntent().getIntExtra(PARAM_SHOW_TYPE, -1)) {
            case PARAM_SHOW_TYPE_BY_RESID:
                loadResidPic();
                break;
            case PARAM_SHOW_TYPE_BY_PROFILEPIC:
                loadProfilePic();
                break;
            case PARAM_SHOW_TYPE_BY_WXMSGPIC:
                loadWxPic();
                break;
        }
    }

    private void loadResidPic() {
        int resid = getIntent().getIntExtra(PARAM_PIC_RESID, -1);
        // -1 means no resource id was passed; the layout's image is then left as is.
        if (-1 != resid) {
            image.setImageResource(resid);
        }
    }

    private void loadProfilePic() {
        String imageUrl = getIntent().getStringExtra(PARAM_PIC_URL);
        if (!Validators.isEmpty(imageUrl)) {
            // The cached small bitmap, or a default face when not cached, serves as both
            // placeholder and error image while the larger one loads.
            Bitmap bitmap = AnBitmapUtilsFace.getBitmapFromCache(imageUrl);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default_imassgelist);
            }

            //获取更高大的图片
            String bigUrl = imageUrl;
            // Asks for a larger size, e.g. "u/12_60.jpg" becomes "u/12_160.jpg". Other URLs are
            // loaded unchanged.
            if (imageUrl.endsWith("_60.jpg")) {
                bigUrl = imageUrl.replace("_60.jpg", "_160.jpg");
            }

            AnBitmapUtilsFace.display(image, bigUrl, bitmap, bitmap, false);
        }
    }

    private void loadWxPic() {
        final String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
        // A missing to-type extra defaults to 0 before conversion by ToType.valueOf.
        final ToType toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));

        MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId);
        // The file check comes before the drawable is shown, because the download decision below
        // depends on it.
        boolean exists = FileUtils.isDrawableExists(msgDetail.getContent());

        //先设置默认图片
        image.setImageDrawable(FileUtils.getDrawable(msgDetail.getContent()));

        // 图片不存在则去加载
        if (!exists && !msgDetail.isOut()) {
            // A download is started only when the file is missing and the message is incoming
            // (isOut false).
            progressBar.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");
            imageGetThread = new Thread() {
                @Override
                public void run() {
                    // Blocks this thread until the transfer ends. Progress callbacks arrive off
                    // the main thread, so each one posts its text update.
                    boolean success = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId), new OnProgressListener() {
                        @Override
                        public void onProgressChanged(final int progress) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressTextView.setText(progress + "%");
                                }
                            });
                        }
                    });

                    // Set by onDestroy. Only the progress views are cleared, with no failure
                    // toast, because the screen is closing.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else if (!success) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                                ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        // The file is read on the worker thread, keyed by the message id, and only
                        // the finished drawable is handed to the main thread.
                        final Drawable drawable = FileUtils.getDrawable(msgId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageDrawable(drawable);
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    }
                }
            };
            imageGetThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no download was started.
        if (imageGetThread != null) {
            imageGetThread.interrupt();
        }

        super.onDestroy();
    }
}
