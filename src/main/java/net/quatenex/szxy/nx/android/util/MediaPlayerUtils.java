/*
 * Measures the length of a stored voice record with MediaPlayer, returning 0 on any failure.
 */
package net.quatenex.szxy.nx.android.util;

import android.media.MediaPlayer;

/**
 * 语音播放相关工具
 */
public abstract class MediaPlayerUtils {

	/**
	 * Length in whole seconds (at least 1) of the voice record VOICE_PATH/&lt;recordId&gt;.amr; 0 when
	 * it cannot be read. The given player is used when it is idle; while it plays (or is null) a
	 * player of its own measures, so playback is not cut.
	 */
	public static int getVoiceLenght(MediaPlayer mediaPlayer, String recordId) {
		// Using a separate player while the given one is playing keeps reset from stopping current
		// playback.
		boolean own = mediaPlayer == null || mediaPlayer.isPlaying();
		MediaPlayer player = own ? new MediaPlayer() : mediaPlayer;
		try {
			player.reset();
			player.setDataSource(FileUtils.getVoiceFilePath(recordId));
			player.prepare();
			int millis = player.getDuration();
			// The length is rounded to whole seconds, with at least 1: 2400 ms gives 2, 300 ms
			// gives 1, and a duration of 0 or less gives 0.
			return millis <= 0 ? 0 : Math.max(1, Math.round(millis / 1000f));
		} catch (Exception e) {
			LogUtils.error("读取语音时长失败：" + recordId + " " + e);
			return 0;
		} finally {
			// A player made here is released; the caller's player is reset, so it can take a new
			// data source next time.
			if (own) {
				player.release();
			} else {
				player.reset();
			}
		}
	}
}
