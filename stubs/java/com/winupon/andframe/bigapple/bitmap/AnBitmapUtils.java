// Replacement for the bigapple framework's AnBitmapUtils, written from this app's callers.
package com.winupon.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.cache.AnCacheUtils;
import com.winupon.andframe.bigapple.io.FileUtils;
import com.winupon.andframe.bigapple.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from http(s) addresses, local paths, file:// and content:// URIs in ImageViews. Loads run
 * on a thread pool; the result is decoded to the config's size, rounded if asked, kept in the memory
 * cache (AnCacheUtils) and, for downloads, in a disk cache under the app's cache folder. On the UI thread
 * the bitmap goes to the config's ImageLoadCallBack, or into the view; a failure goes to the callback or
 * shows the config's failure bitmap. A view shows only the result of its latest request.
 */
public class AnBitmapUtils {
	private static final String TAG = "AnBitmapUtils";

	/** Logs each load when true. */
	public boolean DUBEG;

	private final Context context;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private final BitmapGlobalConfig globalConfig = new BitmapGlobalConfig();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	private ExecutorService executor;

	public AnBitmapUtils(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public BitmapDisplayConfig getDefaultDisplayConfig() {
		return defaultDisplayConfig;
	}

	public BitmapGlobalConfig getGlobalConfig() {
		return globalConfig;
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, null);
	}

	public void display(final ImageView imageView, final String uri, BitmapDisplayConfig displayConfig) {
		final BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
		if (imageView == null) {
			return;
		}
		if (uri == null || uri.length() == 0) {
			synchronized (requests) {
				requests.remove(imageView);
			}
			onFailed(imageView, config);
			return;
		}
		final String key = cacheKey(uri, config);
		Bitmap cached = globalConfig.isMemoryCacheEnabled() ? AnCacheUtils.getBitmapMemoryCache().get(key) : null;
		if (cached != null) {
			synchronized (requests) {
				requests.remove(imageView);
			}
			onLoaded(imageView, cached, config);
			return;
		}
		synchronized (requests) {
			requests.put(imageView, key);
		}
		if (config.getLoadingBitmap() != null) {
			imageView.setImageBitmap(config.getLoadingBitmap());
		}
		executor().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, config);
				} catch (Exception e) {
					Log.w(TAG, "load failed: " + uri, e);
				}
				if (bitmap != null && globalConfig.isMemoryCacheEnabled()) {
					AnCacheUtils.getBitmapMemoryCache().put(key, bitmap);
				}
				if (DUBEG) {
					Log.d(TAG, (bitmap == null ? "failed " : "loaded ") + uri);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (requests) {
							if (!key.equals(requests.get(imageView))) {
								return;
							}
							requests.remove(imageView);
						}
						if (result != null) {
							onLoaded(imageView, result, config);
						} else {
							onFailed(imageView, config);
						}
					}
				});
			}
		});
	}

	/** The image from the memory cache, else decoded from the disk cache; null when in neither. */
	public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig displayConfig) {
		BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = AnCacheUtils.getBitmapMemoryCache().get(cacheKey(uri, config));
		if (bitmap == null && isRemote(uri)) {
			File file = diskFile(uri);
			if (file.exists()) {
				try {
					bitmap = decode(FileUtils.readFileToByteArray(file), config);
				} catch (IOException e) {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	/** Empties the memory and disk caches. */
	public void clearCache() {
		AnCacheUtils.getBitmapMemoryCache().removeAll();
		File[] files = diskDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Drops one image from the memory and disk caches, then tells the listener. */
	public void clearCache(String uri, AfterClearCacheListener listener) {
		if (uri != null) {
			AnCacheUtils.getBitmapMemoryCache().remove(uri);
			diskFile(uri).delete();
		}
		if (listener != null) {
			listener.afterClearCache(0);
		}
	}

	private void onLoaded(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		if (config.getImageLoadCallBack() != null) {
			config.getImageLoadCallBack().loadCompleted(imageView, bitmap, config);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void onFailed(ImageView imageView, BitmapDisplayConfig config) {
		if (config.getImageLoadCallBack() != null) {
			config.getImageLoadCallBack().loadFailed(imageView, config);
		} else if (config.getLoadFailedBitmap() != null) {
			imageView.setImageBitmap(config.getLoadFailedBitmap());
		}
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, globalConfig.getThreadPoolSize()));
		}
		return executor;
	}

	private static String cacheKey(String uri, BitmapDisplayConfig config) {
		return uri + "#" + (config.isShowOriginal() ? "o" : config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight())
				+ "r" + config.getRoundPx();
	}

	private static boolean isRemote(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private Bitmap load(String uri, BitmapDisplayConfig config) throws IOException {
		byte[] bytes;
		if (isRemote(uri)) {
			File file = diskFile(uri);
			boolean fresh = globalConfig.isDiskCacheEnabled() && file.exists()
					&& System.currentTimeMillis() - file.lastModified() < globalConfig.getDefaultCacheExpiry();
			if (!fresh) {
				File target = globalConfig.isDiskCacheEnabled() ? file : File.createTempFile("img", null, context.getCacheDir());
				HttpUtils.downloadURLToFile(uri, target);
				file = target;
			}
			bytes = FileUtils.readFileToByteArray(file);
			if (!globalConfig.isDiskCacheEnabled()) {
				file.delete();
			}
		} else if (uri.startsWith("content://")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				bytes = out.toByteArray();
			} finally {
				in.close();
			}
		} else {
			String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
			bytes = FileUtils.readFileToByteArray(new File(path));
		}
		return decode(bytes, config);
	}

	private Bitmap decode(byte[] bytes, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!config.isShowOriginal()) {
			int maxWidth = config.getBitmapMaxWidth() > 0 ? config.getBitmapMaxWidth()
					: context.getResources().getDisplayMetrics().widthPixels;
			int maxHeight = config.getBitmapMaxHeight() > 0 ? config.getBitmapMaxHeight()
					: context.getResources().getDisplayMetrics().heightPixels;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sampleSize = 1;
			while (maxWidth > 0 && maxHeight > 0
					&& (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight)) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap != null && config.getRoundPx() > 0) {
			bitmap = round(bitmap, config.getRoundPx());
		}
		return bitmap;
	}

	private static Bitmap round(Bitmap source, int roundPx) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		float radius = Math.min(roundPx, Math.min(source.getWidth(), source.getHeight()) / 2f);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	private File diskDir() {
		File dir = new File(context.getCacheDir(), "bigapple_bitmap");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File diskFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(diskDir(), String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(diskDir(), String.valueOf(uri.hashCode()));
		}
	}
}
