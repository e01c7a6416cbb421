/*
 * Builds a video thumbnail from the first frame, crops a 4:3 region and caps the longer side at
 * 800 px; createVideoThumbnail writes a given bitmap to a file.
 */
package net.quatenex.szxy.nx.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import net.quatenex.szxy.nx.android.enums.ImageEnums;

@TargetApi(10)
public class VideoRecordUtil {
	private static final String TAG = VideoRecordUtil.class.getSimpleName();
	public VideoRecordUtil() {
	}

	/*
	 * 获取视频缩率图
	 */
	@SuppressLint("NewApi")
	@TargetApi(10)
	public static Bitmap getVideoThumbnail(String mUri) {
		LogUtils.debug(TAG, "获取视频缩率图");
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			Bitmap bitmap = null;
			try {
				media.setDataSource(mUri);
				// Time 0 asks for the frame at the start of the video; any exception here yields
				// null, and release runs in finally either way.
				bitmap = media.getFrameAtTime(0);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				bitmap = null;
			} catch (RuntimeException ex) {
				bitmap = null;
				ex.printStackTrace();
			} finally {
				try {
					media.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (bitmap == null){
				return null;
			}
			
			LogUtils.debug(TAG, "bitmap.width = "+bitmap.getWidth()+"bitmap.height = "+bitmap.getHeight());
			//截出中间部分的图片，宽高比4:3
			int cropH = Math.min(bitmap.getWidth()*3/4, bitmap.getHeight());
			int cropW = Math.min(bitmap.getWidth(), cropH*4/3);
			int cropY = Math.min(bitmap.getHeight()*7/32, bitmap.getHeight() - cropH);
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW)/2, cropY, cropW, cropH);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int max = Math.max(width, height);
			// Continuing the 1440x1080 crop: the scale is 800/1440, which gives 800x600.
			if(max > 800){
				float scale = 800f/max;
				int w = Math.round(scale * width);
				int h = Math.round(scale * height);
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			return bitmap;
	}
	
	/**
	 * 创建视频缩率图
	 * @param uri 视频路径
	 * @param bitmap 视频缩率图
	 */
	public static void createVideoThumbnail(String uri,Bitmap bitmap){
		BitmapUtils.saveBitmap2FileNameByType(bitmap, uri, ImageEnums.IMAGE_N);
	}
}
