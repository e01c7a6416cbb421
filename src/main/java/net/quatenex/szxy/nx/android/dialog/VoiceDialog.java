/*
 * Runs a hold-to-record voice capture inside a bottom sheet. Pressing the record button starts
 * MediaRecorderModel and, once recording has begun, a 60-second MyCount that updates the time
 * label; moving the finger above the stored y position marks the take as cancelled. Lifting the
 * finger, a cancelled gesture or the countdown running out stops the recorder. A cancelled take
 * deletes its .amr file under Constants.VOICE_PATH and closes the dialog; any other take goes to
 * the listener set through setOnRecordStopedListener.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.io.File;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.model.MediaRecorderModel;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;

import org.apache.commons.io.FileUtils;

/**
 * 语音录音控件
 */
public class VoiceDialog extends Dialog {
	private final Activity activity;
	private ImageView pressVoiceBtn;
	private ImageView voiceCancelBtn;
	private RelativeLayout popLayout;
	private RelativeLayout tooShortpopLayout;
	private TextView showTime;
	long startTime = 0;
	/**
	 * The button's y position on screen, recorded in initWidgets; ACTION_MOVE compares the touch y
	 * against it.
	 */
	private int mYpositon = 0;
	/**
	 * Rewritten on every move and read on release, where it chooses between discarding the take
	 * and passing it on.
	 */
	private boolean mIsCancel = false;
	private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();
	/**
	 * A new timer is built on each press, so each take gets a fresh 60-second countdown; the
	 * release paths cancel it.
	 */
	private MyCount countDown;

	public VoiceDialog(Context context) {
		super(context);
		activity = (Activity) context;
	}

	public VoiceDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_dialog);

		initWidgets();
	}

	private void initWidgets() {
		pressVoiceBtn = (ImageView) findViewById(R.id.pressVoiceBtn);
		voiceCancelBtn = (ImageView) findViewById(R.id.voiceCancelBtn);
		popLayout = (RelativeLayout) findViewById(R.id.popLayout);
		tooShortpopLayout = (RelativeLayout) findViewById(R.id.tooShortpopLayout);
		showTime = (TextView) findViewById(R.id.showTime);

		// 获取按钮在屏幕上的纵坐标
		int[] location = new int[2];
		pressVoiceBtn.getLocationOnScreen(location);
		// Index 1 of the array filled by getLocationOnScreen is the vertical coordinate.
		mYpositon = location[1];

		pressVoiceBtn.setEnabled(true);
		// 请求录音权限
		boolean has = PermissionUtils.requestPermission(activity,
				Manifest.permission.RECORD_AUDIO,
				8);
		// The recording touch listener is attached only when requestPermission reports the
		// permission as held (8 is the request code passed along); otherwise the button gets no
		// recording listener here.
		if (has) {
			pressVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The network and SD card checks run on the press event. Returning false
					// there drops the press, so no recording starts.
					if (event.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasNetwork(getContext())) {
						ToastUtils.displayTextShort(getContext(), "请先连接Wifi或蜂窝网络");
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasSdCard()) {
						ToastUtils.displayTextShort(getContext(),
								"没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
						return false;
					}
					// A press that passes the checks switches the button to its pressed image and
					// shows the timer popup reset to 00:60. The countdown starts inside the
					// recorder's started callback, so the clock does not run before capture
					// begins.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pressVoiceBtn
								.setBackgroundResource(R.drawable.btn_voice_ing_sel);
						popLayout.setVisibility(View.VISIBLE);
						LogUtils.debug("down");
						showTime.setText("00:60");
						countDown = new MyCount(60000, 1000);

						mediaRecorderModel
								.startRecord(new MediaRecorderModel.OnRecordStartedListener() {
									@Override
									public void onRecordStarted() {
										countDown.start();
									}
								});

						// 手指移动时根据位置判断是否取消
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// 手指移到按钮位置上方时取消录音
						if (event.getY() < mYpositon) {
							mIsCancel = true;
						} else {
							mIsCancel = false;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						pressVoiceBtn
								.setBackgroundResource(R.drawable.btn_voice_ing_normal);
						popLayout.setVisibility(View.GONE);
						// The timer is cancelled before the recorder is stopped, so onFinish
						// cannot issue a second stop for the same take.
						countDown.cancel();
						if (mIsCancel) {
							popLayout.setVisibility(View.GONE);
							mediaRecorderModel
									.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
										@Override
										public void onTooShort() {

										}

										@Override
										public void onRecordStoped(
												boolean isContinue,
												String totalTime) {
											// Stores the take's totalTime in cancelId, which names
											// the file deleted below.
											cancelId = totalTime;
										}
									});
							pressVoiceBtn.setEnabled(false);
							dismiss();
							// The file VOICE_PATH/<cancelId>.amr is deleted with deleteQuietly,
							// which reports no error when the file is absent.
							FileUtils.deleteQuietly(new File(
									Constants.VOICE_PATH + File.separator
											+ cancelId + ".amr"));
							ToastUtils
									.displayTextShort(getContext(), "录音已取消");
						} else {
							showTime.setText("00:60");
							LogUtils.debug("up");
							// On a normal release, onTooShort shows the too-short popup and
							// disables the button. Otherwise the popup is hidden and the result is
							// passed unchanged to the caller's listener.
							mediaRecorderModel
									.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
										@Override
										public void onTooShort() {
											tooShortpopLayout
													.setVisibility(View.VISIBLE);
											pressVoiceBtn.setEnabled(false);
										}

										@Override
										public void onRecordStoped(
												boolean isContinue,
												String totalTime) {
											tooShortpopLayout
													.setVisibility(View.GONE);
											onRecordStopedListener
													.onRecordStoped(
															isContinue,
															totalTime);
										}

									});
						}
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ACTION_CANCEL, sent when the gesture is taken away from the view,
						// repeats the release steps, so an interrupted press still stops the
						// recorder and either discards or delivers the take.
						pressVoiceBtn
								.setBackgroundResource(R.drawable.btn_voice_ing_normal);
						popLayout.setVisibility(View.GONE);
						countDown.cancel();
						if (mIsCancel) {
							popLayout.setVisibility(View.GONE);
							mediaRecorderModel
									.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
										@Override
										public void onTooShort() {

										}

										@Override
										public void onRecordStoped(
												boolean isContinue,
												String totalTime) {
											cancelId = totalTime;
										}
									});
							pressVoiceBtn.setEnabled(false);
							dismiss();
							FileUtils.deleteQuietly(new File(
									Constants.VOICE_PATH + File.separator
											+ cancelId + ".amr"));
							ToastUtils
									.displayTextShort(getContext(), "录音已取消");
						} else {
							showTime.setText("00:60");
							LogUtils.debug("up");
							mediaRecorderModel
									.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
										@Override
										public void onTooShort() {
											tooShortpopLayout
													.setVisibility(View.VISIBLE);
											pressVoiceBtn.setEnabled(false);
										}

										@Override
										public void onRecordStoped(
												boolean isContinue,
												String totalTime) {
											tooShortpopLayout
													.setVisibility(View.GONE);
											onRecordStopedListener
													.onRecordStoped(
															isContinue,
															totalTime);
										}

									});
						}
					}
					// Returning true consumes the event, so the later MOVE, UP and CANCEL events
					// of this gesture keep coming to this listener.
					return true;
				}
			});
		}

		voiceCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without calling the recorder.
				dismiss();
			}

		});
	}

	/**
	 * Holds totalTime from the most recent cancelled stop and serves only to build the path of the
	 * file to delete.
	 */
	private String cancelId;
	/**
	 * Receives each take that finishes without being cancelled, whether the finger lifted or the
	 * countdown ended; it must be set before the first take finishes.
	 */
	private MediaRecorderModel.OnRecordStopedListener onRecordStopedListener;
	
	public MediaRecorderModel.OnRecordStopedListener getOnRecordStopedListener() {
		return onRecordStopedListener;
	}

	public void setOnRecordStopedListener(MediaRecorderModel.OnRecordStopedListener onRecordStopedListener) {
		this.onRecordStopedListener = onRecordStopedListener;
	}

	@Override
	public void show() {
		super.show();
		// After the base show, the window is stretched to the default display width, anchored at
		// the bottom, given the voiceDialog animation, and set to close on an outside tap.
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams woindowParams = getWindow().getAttributes();
		woindowParams.width = display.getWidth();

		getWindow().setAttributes(woindowParams);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.voiceDialog);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Counts down from the length given at construction, refreshing showTime on each tick and
	 * stopping the recorder when time runs out.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 59999 ms gives 59, shown as 00:59; 9000 ms gives 9,
			// padded to 00:09.
			long s = millisUntilFinished / 1000;
			String str;
			if (s < 10) {
				str = "00:0" + s;
			} else {
				str = "00:" + s;
			}
			showTime.setText(str);
		}

		@Override
		public void onFinish() {
			// Reaching zero ends the take as if the finger were lifted, with the same too-short
			// handling and forwarding to onRecordStopedListener, and without checking mIsCancel.
			showTime.setText("00:00");
			mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
				@Override
				public void onTooShort() {
					tooShortpopLayout.setVisibility(View.VISIBLE);
					pressVoiceBtn.setEnabled(false);
				}

				@Override
				public void onRecordStoped(boolean isContinue,
						String totalTime) {
					tooShortpopLayout.setVisibility(View.GONE);
					onRecordStopedListener.onRecordStoped(isContinue,
							totalTime);
				}

			});
		}

	}

}
