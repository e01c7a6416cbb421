/*
 * Plays .amr voice recordings named by record id under Constants.VOICE_PATH through one shared
 * MediaPlayer, animating an AnimationDrawable on the caller's ImageView while audio runs. Each
 * play method first sets the animated background. If the player is already playing, the call acts
 * as a stop toggle: it stops, resets, restores a still frame and returns. Otherwise it sets the
 * data source and prepares asynchronously. The prepared listener starts audio and animation, and
 * the completion listener resets the player and restores the still frame. playDownloadVoice
 * fetches a missing file with DownLoadFiles before playing, and onDestroyPlaying releases the
 * player, so it must come last.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.classShare.DownLoadFiles;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

public class VoiceManager {
	
	/**
	 * Shared by every method of this instance; the initializer creates it, and it stays non-null
	 * until onDestroyPlaying sets it to null.
	 */
	private MediaPlayer mediaPlayer;
	{
		mediaPlayer = new MediaPlayer();
	}
	
	public void playRecordVoice(String recordId,final ImageView playImg){
		// The animated drawable is set before the playing check, so even a stop call swaps it in
		// briefly before restoring the still frame.
		playImg.setBackgroundResource(R.drawable.from_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
		
		// Any playing voice is stopped here, even a different record, and no new playback starts
		// in the same call; reset returns the player to idle so the next call can set a data
		// source.
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.reset();
			anim.stop();
			playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			return;
		}
		try {
			// For recordId "42" the source is VOICE_PATH + "42.amr".
			mediaPlayer.setDataSource(Constants.VOICE_PATH + recordId +".amr");
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					anim.start();
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resetting after completion returns the player to idle, which setDataSource
					// on the next play requires.
					mp.stop();
					mp.reset();
					anim.stop();
					playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
				}
			});
		} catch (Exception e) {
			// On failure the player is stopped and reset so it is not left half configured, and
			// the still frame replaces the animation.
			LogUtils.error("", e);
			mediaPlayer.stop();
			mediaPlayer.reset();
			anim.stop();
			playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
		}
	}
	
	public void playVoiceByIsOutTag(String recordId,final ImageView playImg,final boolean flag){
		// The flag picks the drawable family: true uses the chatto set and false the chatfrom_gray
		// set, and the same choice selects the still frame in every branch below.
		playImg.setBackgroundResource(flag ? R.drawable.chatto_voice_playing
				: R.drawable.chatfrom_gray_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) playImg
				.getBackground();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			anim.stop();
			playImg.setBackgroundResource(flag ? 
					R.drawable.chatto_voice_playing_f3  :
						R.drawable.chatfrom_gray_voice_playing_f3);
			return;
		}
		try {
			mediaPlayer.setDataSource(Constants.VOICE_PATH + recordId + ".amr");
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					anim.start();
				}
			});

			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.reset();
					anim.stop();
					playImg.setBackgroundResource(flag ? 
							R.drawable.chatto_voice_playing_f3  :
								R.drawable.chatfrom_gray_voice_playing_f3);
				}
			});
		} catch (Exception e) {
			LogUtils.error("", e);
			mediaPlayer.stop();
			mediaPlayer.reset();
			anim.stop();
			playImg.setBackgroundResource(flag ? R.drawable.chatto_voice_playing_f3
					: R.drawable.chatfrom_gray_voice_playing_f3);
		}
	}
	
	public void playDownloadVoice(final Context context,String recordId,String url,final ImageView playImg,final RelativeLayout relativeLayout){
		playImg.setBackgroundResource(R.drawable.from_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
		
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.reset();
			anim.stop();
			playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			return;
		}
		final File file = new File(Constants.VOICE_PATH + recordId +".amr");
		// A file already on disk is played directly; otherwise it is downloaded to this same path
		// first.
		if(file.exists()){
			try {
				final FileInputStream fis = new FileInputStream(file);
				// The source is given as a file descriptor, and the stream is closed right after
				// setting it.
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						anim.start();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.stop();
				mediaPlayer.reset();
				anim.stop();
				playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			}
			
			
			
			// This completion listener is attached outside the try, so it is set even when
			// preparing failed.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.reset();
					anim.stop();
					playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
				}
			});
		}else{
			Params params = new Params();
			// DownLoadFiles writes the download to file, which the success callback then opens.
			final DownLoadFiles dlf = new DownLoadFiles(context, url, file, false);
			dlf.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

				@Override
				public void successCallback(Result result) {
					try {
						final FileInputStream fis = new FileInputStream(file);
						// Reset comes first because the callback runs later, when the player may
						// have been used in between.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(fis.getFD());
						mediaPlayer.prepareAsync();
						mediaPlayer
								.setOnPreparedListener(new OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										mediaPlayer.start();
										anim.start();
									}
								});

						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.stop();
										mp.reset();
										anim.stop();
										playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
									}
								});
					} catch (Exception e) {
						LogUtils.error("", e);
					}
				}
			});
			
			dlf.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				
				@Override
				public void failCallback(Result result) {
					// A failed download restores the still frame and shows a short toast saying
					// the voice file was not found and to try later.
					playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
					ToastUtils.displayTextShort(context, "没有找到语音文件，请稍后再试！");
				}
			});
			dlf.execute(new Params[]{params});
		}
	}
	
	public void stopVoicePlaying(ImageView imageView){
		// Only acts while audio plays; the view's background must then be an AnimationDrawable for
		// the cast to succeed.
		if(mediaPlayer.isPlaying()){
			
			AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
			anim.stop();
			mediaPlayer.stop();
			mediaPlayer.reset();
			
			imageView.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
		}
	}
	
	/**
	 * 销毁播放器
	 */
	public void onDestroyPlaying() {
		// The null check makes repeated calls do nothing after the first.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public int getVoiceLength(String recordId){
		// Measures the recording with the shared player by delegating to
		// MediaPlayerUtils.getVoiceLenght.
		return MediaPlayerUtils.getVoiceLenght(mediaPlayer, recordId);
	}

	
}
