/*
 * Hosts a VideoRecorderView for recording a video and returns the result to the caller. It takes
 * transient audio focus on create and whenever the window regains focus, and gives it up on pause,
 * cancel or back. The mAudioFocus flag is shared by the request and release helpers and the focus
 * listener, so each helper acts only when the state needs to change. On send it returns the file
 * path and a video id taken from the file name; cancel frees the camera and recorder; back deletes
 * the recorded file.
 */
package net.quatenex.szxy.nx.android.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.IOException;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.view.video.VideoRecorderView;
import net.quatenex.szxy.nx.android.view.video.VideoRecorderView.OnRecordSendListener;

public class VideoRecorderActivity extends BaseActivity {
	/**
	 * Keys under which the recorded file path and derived video id are put into the result intent.
	 */
	public static final String FILE_PATH = "file.path";
	public static final String VIDEO_ID = "video.id";
	
	@InjectView(R.id.videoRecorderView)
	private VideoRecorderView videoRecorderView;
	
    @InjectView(R.id.cancelBtn)
    private TextView cancelBtn;
    
    @InjectView(R.id.cancelLayout)
    private RelativeLayout cancelLayout;
    
    private String TAG = VideoRecorderActivity.class.getSimpleName(); 

    /**
     * True while this screen holds audio focus; the listener updates it when the system takes
     * focus away or returns it.
     */
    private boolean mAudioFocus = false;
    private AudioManager mAudioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record);
        
        //自动抢占音频焦点
        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // The field listener afChangeListener is already initialized when onCreate runs, since
        // field initializers run at construction.
        requestAudioFocus();
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.getRealPx(this, 96);
        
        videoRecorderView.setOnRecordSendListener(new OnRecordSendListener() {
			@Override
			public void onRecordSend(String path) {
				String videoId = "";
				if(!Validators.isEmpty(path)){
					// 取不含扩展名的文件名作为视频ID
					String[] arr = path.split("\\.")[0].split("/");
					videoId = arr[arr.length - 1];
				}
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				intent.putExtra(FILE_PATH, path);
				intent.putExtra(VIDEO_ID, videoId);
				// Audio focus is released in onPause, and because isFinishing is true there, the
				// camera and recorder are freed too.
				finish();
			}
		});
        
        cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel releases the camera, then the recorder, then audio focus, before closing
				// the screen.
				videoRecorderView.freeCameraResource();
				videoRecorderView.releaseRecord();
				abandonAudioFocus();
				finish();
			}
		});
        
        ClosePlayer();
    }

    @Override 
    public void onBackPressed() {
    	// Back discards the recorded file and finishes directly without calling super; camera
    	// cleanup follows in onPause.
    	videoRecorderView.deleteVideoFile();
    	abandonAudioFocus();
    	finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Focus is released on every pause and requested again when the window regains focus.
        abandonAudioFocus();
        
        // Only a finishing activity frees the camera and recorder, so a temporary pause keeps
        // them.
        if (isFinishing()) {
            videoRecorderView.freeCameraResource();
            videoRecorderView.releaseRecord();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            // Losing window focus stops any recording in progress, then reopens the camera unless
            // the screen is closing; an IOException is only printed.
            videoRecorderView.interruptRecord();
            if (!isFinishing()) {
                try {
                    videoRecorderView.initCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
        	//自动抢占音频焦点
        	requestAudioFocus();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 自动抢占音频焦点
     */
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus == false) {
            // Asks for transient focus on the music stream; if it is not granted the flag stays
            // false, so the next window focus gain asks again.
            int focusResult =
                mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + focusResult);
            }
        }
    }

    /**
     * 释放音频焦点
     **/
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Released only when held, so repeated calls from pause, cancel and back do nothing extra.
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every loss kind clears the flag and every gain kind sets it; any other value is only
            // logged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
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
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };
}
