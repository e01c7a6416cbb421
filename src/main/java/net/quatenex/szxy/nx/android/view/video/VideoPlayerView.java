/*
 * A layout that shows a thumbnail over a video view, caches remote videos locally before playing
 * them, and loops playback once it is prepared. setVideoPath stores the video location and loads
 * the thumbnail. playVideo then resolves a local file, downloading it first when the path is
 * remote, and passes it to startPlayVideo. startPlayVideo takes transient audio focus, sets the
 * music stream's mute state and schedules the start 500 ms later on the shared handler. stopVideo
 * and pauseVideo cancel that pending start, give up focus and unmute the music stream, while the
 * externally set isCanceled and isFullScreen flags steer download completion and muting.
 */
package net.quatenex.szxy.nx.android.view.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.DownLoadVideoTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.VideoRecordUtil;

/**
 * 视频播放View
 */
public class VideoPlayerView extends RelativeLayout {
    private static final String TAG = "VideoPlayerView";
    private Context             context;
    private MyVideoView         videoView;
    private ImageView           background;
    private NumberCircleProgressBar progressBar;
    private ImageView           playBtn;
    private String              videoPath;
    /**
     * Read when a download finishes: if true, the file stays saved but is not played, and the play
     * button is shown again.
     */
    private boolean             isCanceled = false;
    /**
     * Read by startPlayVideo: true unmutes the music stream, false mutes it.
     */
    private boolean             isFullScreen = false;
    private SharedPreferences sharedPreferences;
    private AudioManager audioManager;
    /**
     * Whether this view holds audio focus; requestAudioFocus and abandonAudioFocus skip the system
     * call when it already matches, and afChangeListener updates it.
     */
    private boolean mAudioFocus;


    /**
     * Shared by every instance. stopVideo and pauseVideo remove a pending start; a hide scheduled
     * earlier still runs after stop or pause.
     */
    private static final Handler handler = new Handler();
    /**
     * The latest delayed start posted by startPlayVideo, kept so stopVideo and pauseVideo can
     * remove it from the handler.
     */
    private Runnable startRunnable;
    /**
     * Whether this view has muted STREAM_MUSIC, so startPlayVideo mutes only once and stop and
     * pause clear it after unmuting.
     */
    private boolean mStreamMuted;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LogUtils.debug(TAG, "初始化VideoPlayerView");
        // Inflating into this layout must happen before the findViewById calls below, which look
        // up the player's child views in it.
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this);

        videoView = (MyVideoView) findViewById(R.id.videoView);
        background = (ImageView) findViewById(R.id.background);
        progressBar = (NumberCircleProgressBar) findViewById(R.id.progress);
        playBtn = (ImageView) findViewById(R.id.playVideo);
        sharedPreferences = context.getSharedPreferences("system_music_volume", Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * playBtn的可见性设置
     */
    public void setPlayBtnVisible(int visibility) {
        playBtn.setVisibility(visibility);
    }

    /**
     * 视频缩略图的可见性
     */
    public void setBackgroundVisible(int visibility) {
        background.setVisibility(visibility);
    }

    /**
     * Stops only a playing video, but always removes the pending start, releases focus and
     * unmutes, so it can be called on an idle view.
     */
    public void stopVideo() {
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        abandonAudioFocus();// 放弃播放音频的焦点
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        mStreamMuted = false;
    }
    
    public void resume() {
        videoView.resume();
    }

    /**
     * Same cleanup as stopVideo, but pauses a playing video instead of stopping it.
     */
    public void pauseVideo() {
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        abandonAudioFocus();// 放弃播放音频的焦点
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        mStreamMuted = false;
    }

    /**
     * Stores the video location for playVideo and loads a thumbnail into background; a null
     * videoPath leaves both unchanged. A null imagePath means a local video whose sibling .jpg is
     * used. An http(s) prefix is loaded by Glide as a URL, and anything else is loaded as a local
     * image file.
     */
    public void setVideoPath(String imagePath, String videoPath) {
        if (videoPath == null) {
            return;
        }
        this.videoPath = videoPath;
        if (imagePath == null) {// 视频本地位置
            // For /x/clip.mp4 the thumbnail path is /x/clip.jpg; replace changes every occurrence
            // of ".mp4" in the path.
            String path = videoPath.replace(".mp4", ".jpg");
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    LogUtils.debug(TAG, "缩略图大小：" + bitmap.getWidth() + "X" + bitmap.getHeight());
                    background.setImageBitmap(bitmap);
                }
            } else {
                // With no cached .jpg, a frame is taken from the video and written to that path,
                // so later calls decode the file directly.
                Bitmap bitmap = VideoRecordUtil.getVideoThumbnail(videoPath);
                if (bitmap != null) {
                    LogUtils.debug(TAG, "缩略图大小：" + bitmap.getWidth() + "X" + bitmap.getHeight());
                    background.setImageBitmap(bitmap);
                    VideoRecordUtil.createVideoThumbnail(path, bitmap);
                }
            }
        } else if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) { // 网络地址
            Uri uri = Uri.parse(imagePath);
            Glide.with(context).load(uri).into(background);
        } else {
            File file = new File(imagePath);
            Glide.with(context).load(file).into(background);
        }
    }

    public void playVideo() {
        if (videoPath == null) {
            return;
        }
        // Any path starting with "http" counts as remote and is cached under Constants.VIDEO_PATH
        // with an mp4 suffix, whatever its original extension.
        if (videoPath.startsWith("http")) {
            String filename = "";
            final String fileSuffix = "mp4";
            int lastIndexOf = videoPath.lastIndexOf("/");
            if (lastIndexOf != -1) {
                filename = videoPath.substring(lastIndexOf + 1);
            }
            lastIndexOf = filename.lastIndexOf(".");
            String prefix = "";
            if (lastIndexOf != -1) {
                prefix = filename.substring(0, lastIndexOf);
            }
            if (prefix.equals("")) {
                prefix = UUIDUtils.createId();
            }
            final String savePath = Constants.VIDEO_PATH + prefix + "." + fileSuffix;

            // A cached copy plays without any network check; only a missing file needs
            // connectivity.
            if (new File(savePath).exists()) {
                startPlayVideo(savePath);
            } else {
                if (!ContextUtils.hasNetwork(context)) {
                    ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                    return;
                }
                // The task gets the remote URL and the save path as two Params and reports into
                // progressBar. On failure the play button returns and the progress bar is hidden.
                DownLoadVideoTask task = new DownLoadVideoTask(context, false, progressBar);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Result result) {
                        // If a cancel is set during the download, the file is still kept but
                        // playback is skipped, and the play button replaces the progress bar.
                        if (!isCanceled) {
                            startPlayVideo(savePath);
                        } else {
                            playBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        playBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        ToastUtils.displayTextShort(context, "视频下载失败，请重新下载");
                    }
                });
                task.execute(new Params(videoPath), new Params(savePath));// 视频地址、保存地址
            }
        } else {
            File video = new File(videoPath);
            if (video.exists()) {
                LogUtils.debug(TAG, "视频本地位置：" + videoPath);
                startPlayVideo(videoPath);
            } else {
                ToastUtils.displayTextShort(context, "视频文件不存在,请重新录制或下载");
            }
        }
    }
    
    /**
     * Takes audio focus, sets the mute state, loads path into videoView and schedules the start
     * 500 ms later. The listeners installed next hide the thumbnail 500 ms after preparation and
     * loop the video. On error or completion they swap the video back for the thumbnail.
     */
    private void startPlayVideo(String path) {
        requestAudioFocus();// 播放前先请求音频焦点
        // Full screen always unmutes; otherwise the music stream is muted, and mStreamMuted stops
        // repeated calls from muting it again.
        if (isFullScreen) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mStreamMuted = false;
        }else if (!mStreamMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            mStreamMuted = true;
        }
        videoView.setVideoURI(Uri.parse(path));
        // Assigning startRunnable inside the call keeps only the newest pending start for stop and
        // pause to cancel; one posted by an earlier call stays queued.
        handler.postDelayed(startRunnable = new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        }, 500);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        background.setVisibility(View.GONE);
                    }
                }, 500);
                // setLooping throws IllegalStateException when the player is in an invalid state;
                // catching it lets preparation finish with the thumbnail hide still scheduled.
                try {
                    player.setLooping(true);// 设置循环播放
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                // 如果播放的过程中出现错误，则隐藏VideoView并显示ImageView
                LogUtils.debug(TAG, "播放中出现错误");
                videoView.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
                videoView.stopPlayback();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;// 表示错误被处理了
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.debug(TAG, "播放完毕");
                videoView.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the thumbnail and reruns playVideo from the stored path, so a remote video is played
     * from cache or downloaded again; the prepared listener hides the thumbnail later.
     */
    public void resumePlay() {
        background.setVisibility(View.VISIBLE);
        playVideo();
    }

    public NumberCircleProgressBar getProgressBar() {
        return progressBar;
    }
    public MyVideoView getVideoView() {
        return this.videoView;
    }
    public ImageView getPlayBtn() {
        return this.playBtn;
    }
    public ImageView getbackGround(){
        return this.background;
    }
    
    public boolean isCanceled() {
        return isCanceled;
    }
    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }
    /**
     * Takes effect on the next startPlayVideo; the current mute state is left as it is.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }


    /**
     * Mirrors system focus changes into mAudioFocus: every gain sets it, every loss clears it, and
     * any other code is only logged. Playback itself is not paused or lowered here.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
            }
        }
    };

    /**
     * Asks for transient focus on the music stream only when not already held. A refused request
     * leaves mAudioFocus false so the next start asks again, and playback goes ahead either way.
     */
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
        }
    }

    /**
     * Releases focus only when held, then clears the flag so the next requestAudioFocus asks the
     * system again.
     */
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            audioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }
}
