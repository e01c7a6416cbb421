/*
 * A press-and-hold video recorder widget: it inflates its layout, sizes a portrait camera preview
 * from the screen width, and drives a Camera and a MediaRecorder from touches on one button. The
 * camera is opened and previewing from surfaceCreated through initCamera, left unlocked, and
 * released in surfaceDestroyed. A press calls record, which creates a new .mp4 path and builds a
 * MediaRecorder on that camera. Two Timers run beside the UI: one counts whole seconds into
 * videoTimeLength after a 2 s delay, the other posts to the handler to clear the tip after 3 s.
 * Release, slide-up or the time limit ends a take, which is either discarded with the camera
 * reopened after a delay, or stopped and handed to OnRecordSendListener as a file path.
 */
package net.quatenex.szxy.nx.android.view.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * @description 视频录制控件。预览宽为屏幕宽度，高为宽度的4/3。
 *              按住按钮开始录制，松手结束；向上滑动超过UP_SLIDE_SPACE像素后松手则取消录像。
 */
public class VideoRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "VideoRecorderView";

    /** 记录最长时间8S */
    public static final int RECORD_MAX_TIME_LENGTH = 8;
    /** 已录制的时长，单位秒 */
    private int videoTimeLength;

    /**
     * Kept for toasts and display metrics; the constructor and setTipText cast it to Activity, so
     * the view must be created with an Activity context or a ClassCastException follows.
     */
    private Context context;

    /**
     * Carries the touch listener that runs the whole record cycle; its background switches between
     * the pressed and unpressed drawables to show whether a take is running.
     */
    private Button beginButton;// 录制按钮

    private LinearLayout recordLayout;// 录制区域，按照比例摆放
    private LinearLayout progressLayout;// 进度区域
    private TextView tipText;// 录制提示
    private Drawable leftDrawable;// 图标

    private View progress;// 进度条
    /**
     * Started on progress by initProgress and cleared by handler message 0, which closeProgress
     * sends.
     */
    private Animation mProgressScale;// 进度条动画

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * surfaceWidth is the screen width and surfaceHeight is 4/3 of it; surfaceHeight is also the
     * minimum sensor width asked for in setCameraParams, because the preview is rotated 90
     * degrees.
     */
    private int surfaceWidth, surfaceHeight;// 预览宽高

    /**
     * Created anew by each initRecord, then released and set to null by releaseRecord, so it is
     * null between takes.
     */
    private MediaRecorder mediaRecorder; // 录制视频的类
    /**
     * Read once in the constructor; later changes to storage state are not seen by the touch
     * checks.
     */
    private boolean isSDCard = false; // 是否存在SD卡
    /**
     * Absolute path of the current take; kept after stop so the listener and deleteVideoFile can
     * use it. The next record deletes this file and its .jpg before choosing a new name, so a
     * listener must finish with the file before the next press.
     */
    private String videoFileName;// 保存的视频文件名

    /**
     * Opened by initCamera and left unlocked so MediaRecorder can use it; freeCameraResource locks
     * it again before releasing it.
     */
    private Camera camera; // 声明相机

    /**
     * Called on the UI thread with the full .mp4 path of a take that counted at least one second
     * and was not cancelled.
     */
    public interface OnRecordSendListener {
        void onRecordSend(String fileName);
    }
    private OnRecordSendListener onRecordSendListener;

    /**
     * Set to true only after every step of initCamera has succeeded, and back to false whenever
     * the camera is released; each touch branch returns early while it is false.
     */
    private boolean isInitSuccess = false; // 是否已经初始化成功

    /**
     * Compared with -event.getY(), where Y is relative to the button's top edge: a finger at y =
     * -25 gives 25 > 20 and counts as slid up.
     */
    private static int UP_SLIDE_SPACE = 20; // 上滑取消的距离，20像素

    @SuppressLint("NewApi")
    public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LogUtils.debug(TAG, "初始化VideoRecorderView");

        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.video_recorder_view, this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        progress = findViewById(R.id.progress);
        // 默认不显示
        progress.setVisibility(View.GONE);

        tipText = (TextView) findViewById(R.id.tipText);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        // 清空提示区
        setTipText("", "#00000000", "#00000000", null);

        beginButton = (Button) findViewById(R.id.beginRecord);
        // This listener runs all recording; the view has no separate start or stop buttons.
        beginButton.setOnTouchListener(VIDEO_BUTTON_TOUCH);

        // 进度条动画效果
        mProgressScale = AnimationUtils.loadAnimation(context, R.anim.progress_scale);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this); // 回调接口
        // Push buffers are required for camera preview surfaces on early Android versions; later
        // versions set the type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Creates the video directory ahead of time so createNewFile in createRecordFile has a
        // parent to write into.
        File file = new File(Constants.VIDEO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        DisplayMetrics dm = DisplayUtils.getDisplayMetrics((Activity) context);
        // 提示文字位于屏幕一半高度处，往上偏移40像素
        RelativeLayout.LayoutParams tipLp = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        // On a 1920 px tall screen the top margin becomes 1920 / 2 - 40 = 920 px.
        tipLp.setMargins(0, dm.heightPixels / 2 - 40, 0, 0);

        // 左侧图标
        leftDrawable = context.getResources().getDrawable(R.drawable.icon_record_up);

        // 预览宽为屏幕宽，高为宽的4/3
        surfaceWidth = dm.widthPixels;
        // Integer math: a 1080 px wide screen gives 1080 * 4 / 3 = 1440 px height.
        surfaceHeight = surfaceWidth * 4 / 3;

        // 设置SurfaceView的大小，并向上偏移
        RelativeLayout.LayoutParams lpSurface = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        lpSurface.width = surfaceWidth;
        // With the negative margin set next, a 1080 px wide surface is 1440 px tall and begins 315
        // px above its layout position, so 1125 px of it stay below that point.
        lpSurface.height = surfaceHeight;
        // 向上偏移宽度的7/24
        lpSurface.setMargins(0, -surfaceWidth * 7 / 24, 0, 0);

        // recordLayout和progressLayout向下偏移宽度的3/4
        RelativeLayout.LayoutParams lpRecord = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        // For a 1080 px width both layouts start 810 px down.
        lpRecord.setMargins(0, surfaceWidth * 3 / 4, 0, 0);

        RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        pl.setMargins(0, surfaceWidth * 3 / 4, 0, 0);

        // Only the mounted state counts; read-only or missing storage leaves isSDCard false and
        // every press shows a toast.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            isSDCard = true;
        }
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VideoRecorderView(Context context) {
        this(context, null);
    }

    /**
     * description 设置进度颜色
     *
     * @param color
     */
    public void setProgressColor(String color) {
        // Color.parseColor accepts "#rrggbb" or "#aarrggbb" and throws IllegalArgumentException on
        // anything else.
        progress.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * @description 录像被打断，停止录制并清空提示
     */
    public void interruptRecord() {
        // The tip timer is cancelled first so no pending clear message follows. After stop the
        // camera stays released and isInitSuccess is false until initCamera runs again, for
        // example from the next surfaceCreated.
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        LogUtils.debug(TAG, "录像被中断");
        setTipText("", "#00000000", "#00000000", null);

        stop();
    }

    /** 显示timer */
    private Timer showTimer;

    /**
     * 描述 3秒后清空提示区
     */
    public void createTimer() {
        // Cancelling the earlier timer keeps only one pending clear. The TimerTask runs on the
        // Timer's background thread, so it posts message 1 for the handler to change tipText on
        // the thread the view was created on.
        if (showTimer != null) {
            showTimer.cancel();
        }
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 3000);
    }

    /**
     * description 录制video
     */
    public void record() {
        // createRecordFile must run before initRecord, since setOutputFile reads videoFileName. If
        // file creation throws, initRecord is skipped, so there is no recorder, no counting and no
        // progress bar for this press.
        LogUtils.debug(TAG, "开始录制视频");
        videoTimeLength = 0;
        try {
            createRecordFile();
            initRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * description 设置提醒框
     *
     * @param text
     * @param bg
     * @param text_color
     * @param drawable
     */
    public void setTipText(String text, String bg, String text_color, Drawable drawable) {
        // 有图标时显示在文字左侧
        if (drawable == null) {
            // With no drawable, any earlier icon and its padding are removed so a later plain tip
            // does not keep the arrow.
            tipText.setCompoundDrawables(null, null, null, null);
            tipText.setCompoundDrawablePadding(0);
        } else {
            // setCompoundDrawables uses the drawable's current bounds, so they must be set here or
            // the icon can be drawn with zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipText.setCompoundDrawables(drawable, null, null, null);
            // A 5 dp gap between icon and text, converted to pixels for the current density.
            tipText.setCompoundDrawablePadding((int) DisplayUtils.getPxByDp((Activity) context, 5));
        }
        tipText.setText(text);
        // Both colors go through Color.parseColor; "#00000000" is fully transparent, which is how
        // callers blank the tip.
        tipText.setTextColor(Color.parseColor(text_color));
        tipText.setBackgroundColor(Color.parseColor(bg));
    }

    /**
     * description 获得录制时长，s
     *
     * @return
     */
    public int getVideoTimeLength() {
        // Counts ticks of the progress timer: the first comes 2 s after start, then one per
        // second. Releasing 3.5 s after start gives 2; releasing before 2 s gives 0, which the
        // touch code treats as too short.
        return videoTimeLength;
    }

    /**
     * Built without a Looper, so it belongs to the thread that constructed the view. Message 1
     * comes from createTimer and clears the tip; every other value, in practice 0 from
     * closeProgress, hides the progress bar.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    setTipText("", "#00000000", "#00000000", null);
                    break;
                default:
                    // 退出动画
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * description 删除当前视频文件
     */
    public void deleteVideoFile() {
        // videoFileName is null until the first record, so there is nothing to delete yet.
        if (videoFileName == null) {
            return;
        }
        // 删除源文件
        File videoFile = new File(videoFileName);
        if (videoFile.exists()) {
            videoFile.delete();
        }
        // 删除预览文件
        String firstPath = videoFileName.replace(".mp4", ".jpg");
        File firstFile = new File(firstPath);
        if (firstFile.exists()) {
            firstFile.delete();
        }
    }

    public void setOnRecordSendListener(OnRecordSendListener listener) {
        this.onRecordSendListener = listener;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Order: stop releases the recorder and the camera, then initCamera reopens the preview so
        // the next press can record. mr is the recorder that raised the error; any failure in
        // reset is only printed.
        LogUtils.debug(TAG, "录制错误 what=" + what + " extra=" + extra);

        // 录制出错，时长清零
        videoTimeLength = 0;

        // 停止录制并重置camera
        stop();

        try {
            initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mr != null) {
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs every time the surface appears, including a return to the screen after
        // surfaceDestroyed released the camera.
        LogUtils.debug(TAG, "surfaceCreated");

        try {
            initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.debug(TAG, "surfaceChanged：width=" + width + " height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera's preview display cannot outlive its surface, and releasing here frees the
        // camera for other apps.
        LogUtils.debug(TAG, "surfaceDestroyed");
        // surface销毁后，释放资源
        freeCameraResource();
    }

    /**
     * description 用于录像的初始化工作
     */
    @SuppressLint("NewApi")
    private void initRecord() {
        // MediaRecorder requires this call order: camera and sources first, then setOutputFormat,
        // then encoders, size, bit rate, duration and output, then prepare and start; a different
        // order throws IllegalStateException.
        LogUtils.debug(TAG, "初始化录像机");
        // 创建录制对象
        mediaRecorder = new MediaRecorder();
        // 重置
        mediaRecorder.reset();

        mediaRecorder.setOnErrorListener(this);

        // If initCamera failed, camera is null and no camera is handed to the recorder.
        if (camera != null) {
            // Camera，MUST unlock the camera befor initializing the mediaRecorder
            LogUtils.debug(TAG, "设置摄像头");
            mediaRecorder.setCamera(camera);
        }

        // 音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The orientation hint of 90 matches setDisplayOrientation(90) in initCamera, so the saved
        // file plays upright in portrait.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 视频源

        // 录像方向，顺时针90度
        mediaRecorder.setOrientationHint(90);
        // 视频输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // 音频格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频录制格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 录制尺寸640*480
        mediaRecorder.setVideoSize(640, 480);
        // 视频码率
        mediaRecorder.setVideoEncodingBitRate(720 * 1024);

        // 最长录制8秒
        mediaRecorder.setMaxDuration(RECORD_MAX_TIME_LENGTH * 1000);
        // Max duration is 8 * 1000 = 8000 ms. The recorder draws on the same surface the camera
        // previews to.
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // 设置输出文件的路径
        mediaRecorder.setOutputFile(videoFileName);

        try {
            // A failed prepare is only printed; start then throws, is caught below, and
            // initProgress is not reached.
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // initProgress runs only after start returns, so counting and the progress bar begin
            // with the actual recording.
            mediaRecorder.start();
            // 初始化定时和进度条，计时延迟2秒开始
            initProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * description 重置进度条
     */
    private void closeProgress() {
        // The handler hides the progress bar on its own thread. Cancelling the timer freezes
        // videoTimeLength at its last value.
        LogUtils.debug(TAG, "重置进度条");
        handler.sendEmptyMessage(0);
        if (timer != null) {
            LogUtils.debug(TAG, "取消timer");
            timer.cancel();
            timer = null;
        }
    }

    /** 调用定时器 */
    private Timer timer;

    /**
     * description 初始化定时和进度条
     */
    private void initProgress() {
        // With a 2000 ms delay and a 1000 ms period, the count reaches 1 at 2 s and 8
        // (RECORD_MAX_TIME_LENGTH) at 9 s after start.
        LogUtils.debug(TAG, "初始化定时和进度条" + timer);
        videoTimeLength = 0;

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoTimeLength += 1;
                LogUtils.debug(TAG, "TimerTask.videoTimeLength " + videoTimeLength);
            }
        }, 2000, 1000);

        // Every take starts blue; a slide-up in the touch listener turns it red and sliding back
        // restores blue.
        setProgressColor("#03a9f5");
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(mProgressScale);
    }

    /**
     * description 创建录制的视频文件
     *
     * @throws Exception
     */
    private void createRecordFile() throws Exception {
        // 删除原先的文件
        deleteVideoFile();
        // deleteVideoFile above has already removed the previous take's .mp4 and .jpg. The name is
        // built from Constants.VIDEO_PATH, UUIDUtils.createId() and ".mp4".
        videoFileName = Constants.VIDEO_PATH + UUIDUtils.createId() + ".mp4";
        LogUtils.debug(TAG, "创建视频文件" + videoFileName);
        File file = new File(videoFileName);
        // Creates an empty file ahead of time; if the file already exists, createNewFile returns
        // false and nothing changes.
        file.createNewFile();
    }

    /**
     * Reset to true by stopRecord; set to false only after getFirstCapture writes a JPEG.
     */
    private boolean isFirstFrame = true;// 是否还未取得第一帧
    /**
     * A byte array, not a count: one NV21 preview frame, sized in setCameraParams.
     */
    private byte[] bufferSize; // 预览回调缓冲区

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In buffered-callback mode each buffer is used once; returning it here keeps frames
        // coming, since delivery stops once the queue is empty. The frame data is not read.
        camera.addCallbackBuffer(bufferSize);
    }

    /**
     * description 取得第一帧，作为预览图，压成JPEG
     * @param data
     * @param path
     */
    private void getFirstCapture(byte[] data, String path) {
        // Needs a non-null camera, and data holding an NV21 frame at the current preview size.
        // Pipeline: YUV to JPEG, decode to Bitmap, rotate and crop, cap the longest side at 800
        // px, then write as JPEG to path.
        Camera.Parameters parameters = camera.getParameters();
        if (data != null && parameters.getPreviewSize() != null) {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, parameters.getPreviewSize().width, parameters
                    .getPreviewSize().height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                File f = new File(path);
                if (!f.exists()) {
                    f.createNewFile();
                }

                image.compressToJpeg(new Rect(0, 0, parameters.getPreviewSize().width, parameters.getPreviewSize().height),
                        100, stream);
                Bitmap bm = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                stream.close();

                // 旋转90度，并裁剪出3:4区域
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                // The source rectangle starts at x = width * 7 / 32 and is height * 3 / 4 wide by
                // full height. For a 1280x960 frame: x = 280, 720x960 region, and the 90-degree
                // rotation gives a 960x720 bitmap.
                Bitmap rotated = Bitmap.createBitmap(bm, bm.getWidth() * 7 / 32, 0, bm.getHeight() * 3 / 4,
                        bm.getHeight(), matrix, true);

                Bitmap ret = rotated;
                int width = rotated.getWidth();
                int height = rotated.getHeight();
                int max = Math.max(width, height);
                // Continuing the example: max is 960, so scale = 800 / 960 and the result is
                // 800x600. Anything 800 px or smaller keeps its size.
                if (max > 800) {
                    float scale = 800f / max;
                    int w = Math.round(scale * width);
                    int h = Math.round(scale * height);
                    ret = Bitmap.createScaledBitmap(rotated, w, h, true);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ret.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Overwrites whatever is at path; the createNewFile above made sure the file
                // exists.
                FileOutputStream fos = new FileOutputStream(path);

                fos.write(baos.toByteArray());
                fos.close();
                // When no scaling happened, ret is the same object as rotated.
                bm.recycle();
                ret.recycle();
                isFirstFrame = false;
            } catch (FileNotFoundException e) {
                isFirstFrame = true;
                e.printStackTrace();
            } catch (IOException e) {
                isFirstFrame = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders sizes by width alone, ascending; equal widths compare as equal and keep their list
     * order, because Collections.sort is stable.
     */
    public static class ResolutionComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 返回宽度不小于minWidth且宽高比约为4:3的最小预览尺寸，没有则返回null
     * @param sizes
     * @param minWidth
     * @return
     */
    public Size getPreviewSize(List<Size> sizes, final int minWidth) {
        // Sorts the caller's list in place, so the first match is the narrowest. With minWidth
        // 1440 and sizes 1280x960, 1440x1080 and 1920x1080, 1440x1080 is chosen: 1920x1080 has a
        // ratio near 1.78. Null makes setCameraParams keep the camera's default.
        Collections.sort(sizes, new ResolutionComparator());
        for (Size s : sizes) {
            LogUtils.debug(TAG, "SupportedPreviewSizes:width = " + s.width + ",height = " + s.height);
        }
        for (Size size : sizes) {
            float aspectR = 1.333f;
            if (size.width >= minWidth && equalRate(size, aspectR)) {
                return size;
            }
        }
        return null;
    }

    /**
     * 返回宽度不小于minWidth且宽高比约为4:3的最小图片尺寸，没有则返回null
     * @param sizes
     * @param minWidth
     * @return
     */
    public Size getPictureSize(List<Size> sizes, final int minWidth) {
        // Uses the same selection as getPreviewSize, applied to picture sizes, and also sorts the
        // given list in place.
        Collections.sort(sizes, new ResolutionComparator());
        for (Size s : sizes) {
            LogUtils.debug(TAG, "SupportedPictureSizes:width = " + s.width + ",height = " + s.height);
        }
        for (Size size : sizes) {
            float aspectR = 1.333f;
            if (size.width >= minWidth && equalRate(size, aspectR)) {
                return size;
            }
        }
        return null;
    }

    /**
     * 判断宽高比是否接近rate
     *
     * @param s
     * @param rate 宽:高
     * @return
     */
    public boolean equalRate(Size s, float rate) {
        // 800x600 gives 1.3333, off by 0.0003, so it matches; 1280x720 gives 1.778 and fails. A
        // zero height yields Infinity or NaN, and both fail the comparison.
        return Math.abs(s.width / (float) s.height - rate) <= 0.03;
    }

    /**
     * An existing camera is released first, since the same camera cannot be opened twice.
     * Camera.open returns null when there is no back-facing camera; the NullPointerException that
     * follows lands in the catch and marks the camera as failed. unlock comes last so
     * MediaRecorder can take the camera in initRecord.
     */
    public void initCamera() throws IOException {
        // 如果Camera当前被调用，首先在做释放
        if (camera != null) {
            freeCameraResource();
        }

        try {
            // 已默认的方式开启一个相机对象
            camera = Camera.open();
            // 相机设置，增加预览size
            setCameraParams();

            camera.setDisplayOrientation(90);// 预览顺时针旋转90度

            camera.setPreviewDisplay(surfaceHolder); // 通过SurfaceView显示取景画面
            // 开始预览
            camera.startPreview();
            // 自动对焦
            camera.autoFocus(null);
            camera.unlock();

            isInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();

            isInitSuccess = false;
            // 如果错误，释放相机
            freeCameraResource();
        }
    }

    /**
     * description 设置闪光灯参数，兼容个别旧机型
     * @param params
     */
    private void setFlash(Camera.Parameters params) {
        // Build.VERSION.SDK is a string; the && means parseInt runs only when the model name
        // matches. In both cases flash-mode is then forced to "off".
        if (Build.MODEL.contains("Behold II") && Integer.parseInt(Build.VERSION.SDK) == 3) { // 3 cupcake,1.5
            params.set("flash-value", 1);
        } else {
            params.set("flash-value", 2);
        }

        params.set("flash-mode", "off");
    }

    /**
     * description 相机参数设置
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setCameraParams() {
        // setRecordingHint needs API 14, hence the TargetApi annotation. Focus preference:
        // continuous picture, then continuous video, then auto.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            // 设置录像提示
            params.setRecordingHint(true);
            // 预览格式NV21
            params.setPreviewFormat(ImageFormat.NV21);

            setFlash(params);
            // 肖像
            List<String> sceneModes = params.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
                params.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
            }

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // 选择不超过30的最大帧率，没有合适的则用15
            List<Integer> frameRates = params.getSupportedPreviewFrameRates();
            // Example: supported rates 15, 24 and 60 do not include 30, so after sorting the scan
            // from the top skips 60 and picks 24. A list holding only 60 leaves 15, and a null
            // list also gives 15.
            int fpsMax = 30;
            if (frameRates != null) {
                if (!frameRates.contains(fpsMax)) {
                    Collections.sort(frameRates);
                    fpsMax = 15;
                    for (int i = frameRates.size() - 1; i >= 0; i--) {
                        if (frameRates.get(i) <= 30) {
                            fpsMax = frameRates.get(i);
                            break;
                        }
                    }
                } else {
                    fpsMax = 30;
                }
            } else {// 不支持，直接设置15
                fpsMax = 15;
            }

            params.setPreviewFrameRate(fpsMax);

            // 设置预览尺寸
            Size prevSize = getPreviewSize(params.getSupportedPreviewSizes(), surfaceHeight);

            if (prevSize != null) {
                params.setPreviewSize(prevSize.width, prevSize.height);
            }

            LogUtils.debug(TAG, "PreviewSize:width = " + params.getPreviewSize().width + ",height = " + params.getPreviewSize().height);
            LogUtils.debug(TAG, "PictureSize:width = " + params.getPictureSize().width + ",height = " + params.getPictureSize().height);

            // NV21每像素12位
            Size previewSize = params.getPreviewSize();
            // 12 bits per pixel means width * height * 3 / 2 bytes; 1440x1080 needs 2,332,800
            // bytes.
            bufferSize = new byte[previewSize.width * previewSize.height * 3 / 2];

            // 设置预览回调缓冲
            try {
                // The buffer must be queued for setPreviewCallbackWithBuffer to deliver anything;
                // onPreviewFrame keeps putting it back.
                camera.addCallbackBuffer(bufferSize);
                camera.setPreviewCallbackWithBuffer(this);
            } catch (OutOfMemoryError error) {
                LogUtils.error("startPreview...setPreviewCallback...", error);
            }

            // 应用参数
            camera.setParameters(params);
        }
    }

    /**
     * description 停止录像
     */
    public void stop() {
        // Stopping first finishes the .mp4 before the recorder is released; the camera is freed
        // last because the recorder was using it.
        LogUtils.debug(TAG, "停止录制");
        // 先停止录制，再释放录制对象和相机
        stopRecord();

        releaseRecord();
        freeCameraResource();
    }

    /**
     * description 停止录制
     */
    public void stopRecord() {
        // Also runs with a null recorder, resetting only the button, the flag and the progress.
        // MediaRecorder.stop throws RuntimeException when no valid data was recorded, for example
        // right after start; that is caught here.
        beginButton.setBackgroundResource(R.drawable.bg_record_unpress);
        isFirstFrame = true;
        closeProgress();
        if (mediaRecorder != null) {
            LogUtils.debug(TAG, "stopRecord()");

            // 取消错误监听
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);

            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * description 释放录制对象
     */
    public void releaseRecord() {
        // Nulling the field makes a second call do nothing and lets the next initRecord build a
        // fresh recorder.
        if (mediaRecorder != null) {
            // 释放MediaRecorder
            mediaRecorder.release();
            // 置空MediaRecorder
            mediaRecorder = null;
        }
    }

    /**
     * description 释放照机资源
     */
    public void freeCameraResource() {
        // lock takes the camera back from the recorder before release. If any step throws, camera
        // stays non-null and isInitSuccess stays as it was.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                // 停止预览
                camera.stopPreview();
                // 重新锁定摄像头
                camera.lock();
                // 释放资源
                camera.release();
                // 置空
                camera = null;
                isInitSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isVoiceForceStop and isCancel live in this listener and keep their values from one gesture
     * to the next.
     */
    private View.OnTouchListener VIDEO_BUTTON_TOUCH = new OnTouchListener() {
        private boolean isVoiceForceStop = false;// 是否时间到了强制保存
        private boolean isCancel = false; // 是否取消发送

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                LogUtils.debug(TAG, "MotionEvent.ACTION_DOWN");

                // Returning early leaves the button unpressed and starts no recording; the toast
                // tells the user why.
                if (!isInitSuccess) {
                    ToastUtils.displayTextShort(context, "摄像头初始化失败");
                    return false;
                }

                if (!isSDCard) {
                    ToastUtils.displayTextShort(context, "没有SD卡");
                    return false;
                }

                // Recording starts on touch-down; the tip shows the slide-up hint and createTimer
                // clears it after 3 s.
                beginButton.setBackgroundResource(R.drawable.bg_record_pressed);
                record();

                // 显示上滑取消提示
                setTipText("上滑取消", "#00000000", "#03a9f5", leftDrawable);
                createTimer();
                break;

                case MotionEvent.ACTION_MOVE:
                // The same guards as ACTION_DOWN, so no cancel or limit handling runs without a
                // camera or storage.
                if (!isInitSuccess) {
                    return false;
                }

                if (!isSDCard) {
                    return false;
                }

                // 手指移到按钮上方超过UP_SLIDE_SPACE像素
                if ((int) -event.getY() > UP_SLIDE_SPACE) {
                    if (!isCancel) {
                        isCancel = true;
                        // 取消清空提示的定时器
                        if (showTimer != null) {
                            showTimer.cancel();
                            showTimer = null;
                        }

                        LogUtils.debug(TAG, "取消录像");
                        setTipText("松手取消", "#f43059", "#ffffff", null);
                        setProgressColor("#F43059");
                    }
                } else {
                    // Sliding back below the threshold leaves cancel mode and restarts the 3 s tip
                    // timer.
                    if (isCancel) {
                        isCancel = false;

                        // 滑回后恢复正常录制提示
                        createTimer();
                        LogUtils.debug(TAG, "正常录像");
                        setTipText("上滑取消", "#00000000", "#03a9f5", leftDrawable);
                        setProgressColor("#03a9f5");
                    }
                }

                LogUtils.debug(TAG, "getVideoTimeLength():" + getVideoTimeLength());

                // 时间记录到超限，提交结果
                if (getVideoTimeLength() >= RECORD_MAX_TIME_LENGTH && !isVoiceForceStop) {
                    isVoiceForceStop = true;

                    // 取消清空提示的定时器
                    if (showTimer != null) {
                        showTimer.cancel();
                        showTimer = null;
                    }

                    // 上滑超过距离则取消录像
                    if ((int) -event.getY() > UP_SLIDE_SPACE) {
                        // Discards the take; initCamera runs on the handler 500 ms later to
                        // restore the preview, since the camera was not freed here.
                        LogUtils.debug(TAG, "录像被取消");
                        stopRecord();
                        releaseRecord();
                        deleteVideoFile();

                        setTipText("", "#00000000", "#00000000", null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initCamera();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }// end try
                            }
                        }, 500);

                    } else if (VideoRecorderView.this.getVideoTimeLength() < 1) {
                        // 时间太短
                        LogUtils.debug(TAG, "录像时间太短");
                        stopRecord();
                        releaseRecord();
                        deleteVideoFile();

                        setTipText("手指不要放开", "#f43059", "#ffffff", null);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.debug(TAG, "重置提示区");
                                // 过800毫秒，提示覆盖消失
                                setTipText("", "#00000000", "#00000000", null);

                                try {
                                    initCamera();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }// end try
                            }
                        }, 800);

                    } else {
                        // stop also frees the camera, so isInitSuccess is false until a new
                        // surfaceCreated or initCamera call.
                        LogUtils.debug(TAG, "录像成功,保存中...");
                        stop();
                        setTipText("", "#00000000", "#00000000", null);

                        // 通知录制完成
                        if (onRecordSendListener != null) {
                            // The listener receives the path that the next record will delete.
                            onRecordSendListener.onRecordSend(videoFileName);
                        }

                    }// end if ... else if..else
                }// end if

                break;

                case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "MotionEvent.ACTION_UP");

                // 摄像头未初始化成功
                if (!isInitSuccess) {
                    return false;
                }
                // 没有SD卡
                if (!isSDCard) {
                    return false;
                }

                // The take was already ended during MOVE; this only clears the force-stop state
                // for the next gesture.
                if (isVoiceForceStop) {
                    beginButton.setBackgroundResource(R.drawable.bg_record_unpress);
                    isVoiceForceStop = false;
                    // 清空提示
                    setTipText("", "#00000000", "#00000000", null);
                    return false;
                }

                // 取消清空提示的定时器
                if (showTimer != null) {
                    showTimer.cancel();
                    showTimer = null;
                }

                // 上滑超过距离则取消录像
                if ((int) -event.getY() > UP_SLIDE_SPACE) {
                    LogUtils.debug(TAG, "录像被取消");
                    stopRecord();
                    releaseRecord();
                    deleteVideoFile();

                    setTipText("", "#00000000", "#00000000", null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                initCamera();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }// end try
                        }
                    }, 500);
                } else if (getVideoTimeLength() < 1) {
                    // 时间太短
                    LogUtils.debug(TAG, "录像时间太短");
                    stopRecord();
                    releaseRecord();
                    deleteVideoFile();

                    setTipText("手指不要放开", "#f43059", "#ffffff", null);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug(TAG, "重置提示区");
                            // 过800毫秒，提示覆盖消失
                            setTipText("", "#00000000", "#00000000", null);

                            try {
                                initCamera();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }// end try
                        }
                    }, 800);

                } else {
                    LogUtils.debug(TAG, "录像成功,保存中...");
                    // The count is read before stop, and closeProgress inside stop only freezes
                    // it, so the check and the saved take agree.
                    stop();
                    // 清空提示
                    setTipText("", "#00000000", "#00000000", null);

                    if (onRecordSendListener != null) {
                        onRecordSendListener.onRecordSend(videoFileName);
                    }
                }

                break;

                default:
                break;
            }

            // Returning false lets the Button's own onTouchEvent handle the event; because the
            // Button is clickable it consumes DOWN, so MOVE and UP still reach this listener.
            return false;
        }

    };

}
