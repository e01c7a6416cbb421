/*
 * Shows, downloads and saves images through the shared Universal Image Loader singleton and plain
 * HttpURLConnection. initImageLoader must run before the display methods, which all go through
 * ImageLoader.getInstance(). Downloads return a decoded bitmap or null. Every save path ends in
 * saveBitmap2FileName, which writes a JPEG at quality 100 and only logs failures. The type-based
 * save first shrinks the bitmap to a per-type bound.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.nx.android.enums.ImageEnums;

/**
 * 位图工具：网络图片的显示（Universal Image Loader）、下载与保存
 */
public abstract class BitmapUtils {

	/** Sets up the shared ImageLoader: memory and disk cache by default. Called once at start. */
	public static void initImageLoader(Context context) {
		// These defaults apply to any displayImage call that passes no options of its own, such as
		// displayByImageLoader.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.build();
		// Priority two below normal keeps decoding threads behind the UI thread; denying multiple
		// sizes keeps only one decoded size per address in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

	/** Options showing resId while loading, for an empty address and on failure; cached. */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		// RGB_565 stores two bytes per pixel instead of four, halving memory, but drops
		// transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** Shows url in imageView with a default picture resId. */
	public static void loadImg4Url(Context context, ImageView imageView, String url, int resId) {
		ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptions(resId));
	}

	/**
	 * Shows url in imageView and fetches bigUrl, the large version opened on a tap, into the
	 * cache beforehand.
	 */
	public static void displayByImageLoader(String url, ImageView imageView, String bigUrl) {
		ImageLoader.getInstance().displayImage(url, imageView);
		// Skipped when bigUrl is null or equals url, since the display call already loads and
		// caches that address.
		if (bigUrl != null && !bigUrl.equals(url)) {
			// No listener is given; the load only fills the caches that the default options turn
			// on.
			ImageLoader.getInstance().loadImage(bigUrl, null);
		}
	}

	/**
	 * Loads url within config's maximum size and hands the bitmap to config's ImageLoadCallBack
	 * (which shows and keeps it for saving). If url fails, otherUrl is tried when it differs;
	 * then the callback is told of the failure.
	 */
	public static void displayByImageLoaderForSave(final String url, final ImageView imageView, final String otherUrl,
			final BitmapDisplayConfig config) {
		// Stays null unless both maxima are positive, e.g. 800 and 600 give ImageSize(800, 600);
		// with null no target size is passed.
		ImageSize size = null;
		if (config.getBitmapMaxWidth() > 0 && config.getBitmapMaxHeight() > 0) {
			size = new ImageSize(config.getBitmapMaxWidth(), config.getBitmapMaxHeight());
		}
		final ImageSize targetSize = size;
		// loadImage is not bound to imageView, so the listener alone decides what the view shows.
		ImageLoader.getInstance().loadImage(url, targetSize, null, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageLoadCallBack callBack = config.getImageLoadCallBack();
				// Without a callback the bitmap is just shown, and nothing keeps it for saving.
				if (callBack != null) {
					callBack.loadCompleted(imageView, loadedImage, config);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The retry passes otherUrl as both addresses, so a second failure sees them equal
				// and goes to the callback instead of retrying again.
				if (otherUrl != null && !otherUrl.equals(url)) {
					displayByImageLoaderForSave(otherUrl, imageView, otherUrl, config);
				} else if (config.getImageLoadCallBack() != null) {
					config.getImageLoadCallBack().loadFailed(imageView, config);
				}
			}
		});
	}

	/** Decodes a drawable resource in RGB_565. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The stream is closed in finally even when decoding throws; a failed close is only
		// logged.
		InputStream in = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LogUtils.error(e);
			}
		}
	}

	/** The drawable as a bitmap: a BitmapDrawable's own, otherwise drawn at its size. */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		// Returns the bitmap the drawable already holds, not a copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight are -1 for drawables without a natural size;
		// clamping to 1 keeps createBitmap from rejecting the size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into whatever bounds it had
		// before.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Downloads the image at url; null (logged) on failure. */
	public static Bitmap getHttpBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect, thirty to read; a timeout is an IOException and ends in the
			// catch below.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			try {
				// An error status makes getInputStream throw, so such responses also return null;
				// data that is not an image gives null from decodeStream.
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				// Disconnect runs after the inner finally has closed the stream, on success and on
				// failure alike.
				conn.disconnect();
			}
		} catch (IOException e) {
			LogUtils.error("下载图片失败：" + url, e);
			return null;
		}
	}

	/** Downloads the image at url and saves it at filePath. */
	public static void saveHttpBitmap2LocalFile(String url, String filePath) {
		Bitmap bitmap = getHttpBitmap(url);
		// A failed download writes nothing and leaves any existing file untouched.
		if (bitmap != null) {
			saveBitmap2FileName(bitmap, filePath);
		}
	}

	/** Saves the bitmap as a JPEG (quality 100) at fileName, making its folder when needed. */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		File file = new File(fileName);
		File parent = file.getParentFile();
		// Missing parent folders are created first so FileOutputStream can open the file; an
		// existing file is overwritten.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// JPEG has no alpha, so transparent areas are not kept as transparent.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are logged and swallowed; callers cannot tell that nothing was saved.
			LogUtils.error("保存图片失败：" + fileName, e);
		}
	}

	/** Saves the bitmap scaled to width x height. */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName, int width, int height) {
		if (bitmap == null) {
			return;
		}
		// Scaled to exactly width by height with filtering; the proportions are not kept.
		saveBitmap2FileName(Bitmap.createScaledBitmap(bitmap, width, height, true), fileName);
	}

	/**
	 * Saves the bitmap at fileName no larger than the type's size, keeping proportions: small
	 * (IMAGE_S, AVATAR_SMALL) 160, normal (IMAGE_N, CHAT_M) 500, large (IMAGE_L, CHAT_L,
	 * AVATAR_BIG) 1000; other types as they are.
	 */
	public static void saveBitmap2FileNameByType(Bitmap bitmap, String fileName, ImageEnums type) {
		if (bitmap == null) {
			return;
		}
		int max;
		switch (type) {
			case IMAGE_S:
			case AVATAR_SMALL:
				max = 160;
				break;
			case IMAGE_N:
			case CHAT_M:
				max = 500;
				break;
			case IMAGE_L:
			case CHAT_L:
			case AVATAR_BIG:
				max = 1000;
				break;
			default:
				// Any other type gets 0, which the check below treats as no limit.
				max = 0;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Only images larger than the bound on either side are scaled; smaller ones are saved as
		// they are.
		if (max > 0 && (width > max || height > max)) {
			// The smaller ratio makes the longer side land on max: 2000x1000 with max 500 gives
			// min(0.25, 0.5) = 0.25 and so 500x250.
			float scale = Math.min((float) max / width, (float) max / height);
			// Rounding can reach 0 on very thin images, e.g. 4000x2 at 160 gives a height of 0.08,
			// so each side is clamped to at least 1.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		saveBitmap2FileName(bitmap, fileName);
	}
}
