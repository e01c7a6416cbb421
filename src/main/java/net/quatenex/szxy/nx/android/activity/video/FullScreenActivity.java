/*
 * Plays a single video full screen in a VideoPlayerView, taking the video and thumbnail paths from
 * intent extras. Playback is set up in onWindowFocusChanged instead of onCreate. Tapping the root
 * layout or pressing back stops the video, shows the background and finishes; onPause only pauses
 * and onDestroy stops.
 */
package net.quatenex.szxy.nx.android.activity.video;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.view.video.VideoPlayerView;

public class FullScreenActivity extends BaseActivity{
	
	@InjectView(R.id.videoPlayerView)
	private VideoPlayerView videoPlayerView;
	
	@InjectView(R.id.root)
	private RelativeLayout rootLayout;
	
	/**
	 * Both stay null unless the matching extra is present, and are passed unchanged to
	 * setVideoPath.
	 */
	private String videoThumbnailPath = null;
	private String videoPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so these window settings
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.full_video_play);
		
		Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("videoPath")){
				videoPath = intent.getStringExtra("videoPath");
			}
			if(intent.hasExtra("videoThumbnailPath")){
				videoThumbnailPath = intent.getStringExtra("videoThumbnailPath");
			}
		}
		
		videoPlayerView.setPlayBtnVisible(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
		// Height is set to three quarters of the screen width, e.g. 1080 * 3 / 4 = 810 pixels;
		// multiplying first keeps integer precision.
		layoutParams.height = DisplayUtils.getDisplayMetrics(this).widthPixels * 3 / 4;
		
		// A tap anywhere on the root exits, using the same stop-and-finish steps as the back
		// button.
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoPlayerView.getVideoView().setVisibility(View.GONE);
				videoPlayerView.stopVideo();
				videoPlayerView.setBackgroundVisible(View.VISIBLE);
				finish();
			}
		});
	}
	
	@Override 
	public void onBackPressed() { 
		super.onBackPressed();
		videoPlayerView.getVideoView().setVisibility(View.GONE);
		videoPlayerView.stopVideo();
		videoPlayerView.setBackgroundVisible(View.VISIBLE);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing does not restart anything here; the focus handler sets playback up again when
		// the window regains focus.
		videoPlayerView.pauseVideo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayerView.stopVideo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time focus is gained the player is stopped, given the same paths and started again,
		// so playback is set up anew on every return.
		if(hasFocus){
			videoPlayerView.setBackgroundVisible(View.VISIBLE);
			videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
			videoPlayerView.stopVideo();
			videoPlayerView.setVideoPath(videoThumbnailPath, videoPath);
			videoPlayerView.setIsFullScreen(true);
			videoPlayerView.playVideo();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
}
