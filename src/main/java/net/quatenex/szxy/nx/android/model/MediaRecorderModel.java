package net.quatenex.szxy.nx.android.model;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * Records one voice clip at a time into FileUtils.getVoiceFilePath(id) (AMR). The id is made when
 * recording starts and handed back when it stops.
 */
public class MediaRecorderModel {
	/** Clips shorter than this are dropped as too short. */
	private static final long MIN_RECORD_MILLIS = 1000;

	private MediaRecorder mediaRecorder;
	private String recordId;
	private long startTime;

	public interface OnRecordStartedListener {
		void onRecordStarted();
	}

	public interface OnRecordStopedListener {
		void onTooShort();

		/**
		 * @param isSuccess
		 *            false when the recorder failed
		 * @param recordId
		 *            the clip's id, its file being FileUtils.getVoiceFilePath(recordId)
		 */
		void onRecordStoped(boolean isSuccess, String recordId);
	}

	/**
	 * Starts a new clip; a recorder still open is released first. The listener runs
	 * once the recorder has started.
	 */
	public void startRecord(OnRecordStartedListener onRecordStartedListener) {
		releaseRecorder();
		recordId = UUIDUtils.createId();
		String path = FileUtils.getVoiceFilePath(recordId);
		new File(path).getParentFile().mkdirs();
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			LogUtils.error("录音启动失败：" + e);
			releaseRecorder();
			return;
		}
		if (onRecordStartedListener != null) {
			onRecordStartedListener.onRecordStarted();
		}
	}

	/**
	 * Stops the clip. A clip under MIN_RECORD_MILLIS is deleted and reported as too short, and
	 * MIN_RECORD_MILLIS later as stopped with isSuccess false; otherwise the listener gets its id,
	 * with isSuccess false when nothing was recording or the recorder failed.
	 */
	public void stopRecord(OnRecordStopedListener onRecordStopedListener) {
		final String id = recordId;
		if (mediaRecorder == null) {
			onRecordStopedListener.onRecordStoped(false, id);
			return;
		}
		long length = System.currentTimeMillis() - startTime;
		boolean stopped = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			LogUtils.error("录音停止失败：" + e);
			stopped = false;
		}
		releaseRecorder();
		if (length < MIN_RECORD_MILLIS) {
			new File(FileUtils.getVoiceFilePath(id)).delete();
			onRecordStopedListener.onTooShort();
			// The caller's too-short notice stays up a moment; the stop follows as a failed clip.
			final OnRecordStopedListener listener = onRecordStopedListener;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onRecordStoped(false, id);
				}
			}, MIN_RECORD_MILLIS);
			return;
		}
		onRecordStopedListener.onRecordStoped(stopped, id);
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
}
