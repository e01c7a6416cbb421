/*
 * Records one short portrait video with the device camera and returns it to the caller. When the
 * surface is created, the camera is opened, its supported sizes and frame rates are read into
 * fields, and the preview starts when the surface changes. The first tap on the record button
 * hands the camera to a new MediaRecorder and starts a countdown. Recording ends on a second tap
 * or after ten seconds, then the button is disabled. Send returns the file path, id and length;
 * cancel deletes the file. The camera, recorder, recording flag and counter are shared between the
 * listeners and the lifecycle methods.
 */
package net.quatenex.szxy.nx.android.activity.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class RecorderVideoActivity extends Activity {

	/** 视频录制成功返回的intent KEY */
	public static final String FILE_PATH = "filePath";
	
	public static final String VIDEO_ID = "videoId";

	private MediaRecorder mRecorder;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private ImageButton luXiang_bt;
	private TextView time_tv;
	private TextView send;
	private ImageView timeImageView;
	private TextView cancel;
	private Camera myCamera;
	private File videoFolder;
	private File videFile;
	/**
	 * The countdown starts at 11 because timeRun runs once immediately on start and shows 10. The
	 * seconds recorded are reported as 11 minus this value.
	 */
	private int time = 11;
	private Handler handler;
	/**
	 * Chooses between the start branch and the stop branch of the record button.
	 */
	private boolean recording;

	/* 播放 */
	VideoView videoView;
	MediaController mController;

	Camera.Parameters parameters = null;
	/**
	 * These three lists are replaced in surfaceCreated by what the camera reports, and the
	 * recording setup takes their middle elements.
	 */
	List<Camera.Size> videoSize = new ArrayList<Camera.Size>();
	List<Camera.Size> previewSize = new ArrayList<Camera.Size>();
	List<Integer> previewFrameRates = new ArrayList<Integer>();
	String videoId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_video);

		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		luXiang_bt = (ImageButton) this.findViewById(R.id.beginAndPause);
		time_tv = (TextView) this.findViewById(R.id.time);
		send = (TextView) this.findViewById(R.id.send);
		timeImageView = (ImageView) findViewById(R.id.timeImageView);
		cancel = (TextView) findViewById(R.id.cancel);
		handler = new Handler();
		holder = surfaceView.getHolder();
		// One id per activity instance names the output file and is returned to the caller.
		videoId = UUIDUtils.createId();
		
		List<String> permissions = new ArrayList<String>();
		if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
			permissions.add(Manifest.permission.RECORD_AUDIO);
		}

		if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
			permissions.add(Manifest.permission.CAMERA);
		}
		// Only missing permissions are requested, and setup continues without waiting for the
		// user's answer.
		if (permissions.size() > 0) {
			PermissionUtils.requestPermission(this, permissions, 999);
		}
		
		// The record button gets a listener only when external storage is mounted; otherwise only
		// the toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String str_videoFolder = Constants.VIDEO_PATH;
			videoFolder = new File(str_videoFolder);
			if (!videoFolder.exists()) {
				videoFolder.mkdirs();
			}
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			holder.setFixedSize(dm.widthPixels, dm.heightPixels);
			mController = new MediaController(this);
			
			luXiang_bt.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if(!recording){
						try {
							// The preview is stopped and the camera unlocked so that MediaRecorder
							// can take it over through setCamera.
							myCamera.stopPreview();
							myCamera.unlock();
							mRecorder = new MediaRecorder();
							mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
								@Override
								public void onInfo(MediaRecorder mr, int what, int extra) {
									// Hitting the ten-second limit runs the same teardown as a
									// manual stop, so the UI ends in the same state.
									if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
										if (null != mRecorder) {
											mRecorder.stop();
											mRecorder.reset();
											mRecorder.release();
											
											time_tv.setVisibility(View.GONE);
											timeImageView.setVisibility(View.GONE);
											handler.removeCallbacks(timeRun);
											recording = false;
											mRecorder = null;
											luXiang_bt.setBackgroundResource(R.drawable.btn_xsp_stop );
											luXiang_bt.setClickable(false);
											send.setText("发送");
											send.setVisibility(View.VISIBLE);
											cancel.setVisibility(View.VISIBLE);
											
										}
									}
								}
							});
							// The file name comes from videoId, so every recording in this
							// activity writes to the same path.
							videFile = new File(videoFolder.getAbsoluteFile() + File.separator + videoId +".mp4");
							videFile.createNewFile();
							mRecorder.setCamera(myCamera);
							mRecorder.setPreviewDisplay(holder.getSurface());
							mRecorder.setOrientationHint(90);
							// MediaRecorder needs its sources set before the output format, and
							// the format before the encoders; prepare fails if this order is
							// broken.
							mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
							mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							if (previewFrameRates != null) {
								// Takes the middle supported rate, for example index 2 of five
								// rates.
								int defaultIndex = previewFrameRates.size() / 2;
								mRecorder.setVideoFrameRate(previewFrameRates.get(defaultIndex));
							}

							mRecorder.setVideoEncodingBitRate(1000 * 1000); 
							if (videoSize != null) {
								int defaultIndex = videoSize.size() / 2;
								// The local names are swapped, but setVideoSize still gets the
								// chosen size's width first and its height second.
								int height = videoSize.get(defaultIndex).width;
								int width = videoSize.get(defaultIndex).height;
								mRecorder.setVideoSize(height, width);
							} else {
								// getSupportedVideoSizes returns null when video sizes match
								// preview sizes, so the high-quality profile's frame size is used
								// instead.
								CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
								mRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
							}
							// 最大录制时间的限制
							mRecorder.setMaxDuration(10 * 1000);
							mRecorder.setOutputFile(videFile.getAbsolutePath());
							mRecorder.prepare();
							mRecorder.start();
							
							timeImageView.setVisibility(View.VISIBLE);
							time_tv.setVisibility(View.VISIBLE);
							handler.post(timeRun);
							recording = true;
						} catch (IOException e) {
							releaseRecorder();
							e.printStackTrace();
						} catch (IllegalStateException e) {
							releaseRecorder();
							e.printStackTrace();
						}
					}else{
						cancel.setVisibility(View.VISIBLE);
						luXiang_bt.setBackgroundResource(R.drawable.btn_xsp_stop);
						luXiang_bt.setClickable(false);
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
						// 停止计时器
						handler.removeCallbacks(timeRun);
						timeImageView.setVisibility(View.GONE);
						time_tv.setVisibility(View.GONE);
						recording = false;
						send.setText("发送");
						send.setVisibility(View.VISIBLE);
						
					}
				}
			});
		} else {
			Toast.makeText(this, "未找到sdCard!", Toast.LENGTH_LONG).show();
		}

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				intent.putExtra(FILE_PATH, videFile.getAbsolutePath());
				intent.putExtra(VIDEO_ID, videoId);
				// Example: stopping after the counter has ticked four times leaves time at 7, so
				// the length is 4.
				intent.putExtra("length", 11-time);
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the recorded clip before leaving without a result.
                if (videFile.exists()) {
                    videFile.delete();
                }
                finish();
            }
        });
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			@SuppressLint("NewApi")
			public void surfaceCreated(SurfaceHolder holder) {
				// Opens the camera only once, even if the surface is created again while the
				// camera is still held.
				if (myCamera == null) {
					try {
						myCamera = Camera.open();
						parameters = myCamera.getParameters();
						// Continuous video focus keeps the picture sharp during recording without
						// any focus calls.
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						videoSize = parameters.getSupportedVideoSizes();
						previewFrameRates = parameters.getSupportedPreviewFrameRates();
						previewSize = parameters.getSupportedPreviewSizes();

						// Uses the middle preview size, for example index 3 of seven sizes.
						if (previewSize != null) {
							// 使用列表中间的预览尺寸
							parameters.setPreviewSize(
									previewSize.get(previewSize.size() / 2).width,
									previewSize.get(previewSize.size() / 2).height);
						}
						// A 90-degree rotation matches the 90-degree orientation hint given to the
						// recorder, so preview and file are both portrait.
						myCamera.setDisplayOrientation(90);

						myCamera.setParameters(parameters);
						myCamera.setPreviewDisplay(holder);
					} catch (Exception e) {
						ToastUtils.displayTextShort(RecorderVideoActivity.this, "相机初始化失败");
						finish();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder,
					int format, int width, int height) {
				// The preview is (re)started on every surface change.
				if (myCamera != null)
					myCamera.startPreview();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Freeing the camera here and setting it to null lets surfaceCreated open it again
				// when the surface returns.
				if (myCamera != null) {
					myCamera.stopPreview();
					myCamera.release();
					myCamera = null;
				}
			}
		});
	}
	/**
	 * Lowers the counter by one each second and reposts itself, until removeCallbacks is called in
	 * a stop path or in onDestroy.
	 */
	private final Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			time--;
			time_tv.setText(time + "秒");
			handler.postDelayed(timeRun, 1000);
		}
	};

	/**
	 * Used when setup fails. It does reset and release without stop, because start may never have
	 * run.
	 */
	private void releaseRecorder() {
		if (null != mRecorder) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown is removed first so no tick runs after the views are gone.
		handler.removeCallbacks(timeRun);
		// mRecorder is non-null only while a recording is running, so stop is called only on an
		// active recorder.
		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (null != myCamera) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Any running recording and the camera are released before finishing, the same as in
		// onDestroy.
		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (null != myCamera) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		finish();
		super.onBackPressed();
	}
}
