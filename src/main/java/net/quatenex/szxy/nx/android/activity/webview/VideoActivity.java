/*
 * Plays one video full screen. onCreate reads the address from the intent, sets up the media
 * controller and the completion and error listeners, both of which close the screen, and starts
 * playback. onPause pauses the video and onDestroy releases the player.
 */
package net.quatenex.szxy.nx.android.activity.webview;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 视频播放：全屏播放 extra "vedio.url" 给出的本地文件或网络地址，播放完毕或出错时关闭
 */
public class VideoActivity extends BaseActivity {

	public static final String VIDEO_URL = "vedio.url";

	@InjectView(R.id.videoView)
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_play);

		String url = getIntent().getStringExtra(VIDEO_URL);
		// An empty or null address closes the screen at once, before any listener is attached.
		if (StringUtils.isEmpty(url)) {
			ToastUtils.displayTextShort(this, "视频地址为空");
			finish();
			return;
		}
		LogUtils.debug("播放视频：" + url);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtils.displayTextShort(VideoActivity.this, "视频播放失败");
				finish();
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});
		// 网络地址按Uri播放，其余按本地文件路径播放
		if (url.startsWith("http")) {
			// "https" addresses also start with "http" and go this way; something like
			// "/sdcard/a.mp4" goes to setVideoPath.
			videoView.setVideoURI(Uri.parse(url));
		} else {
			videoView.setVideoPath(url);
		}
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
