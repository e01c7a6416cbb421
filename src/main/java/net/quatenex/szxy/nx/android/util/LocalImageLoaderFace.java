/*
 * Displays local image files through one lazily built AnBitmapUtils, together with a shared
 * display config that limits decoding to 80dp. init must run once, with any context, before the
 * display methods; otherwise getInstance throws. All the display methods and unEnableCache act on
 * that single static instance.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.AnBitmapUtils;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.io.File;

/**
 * 本地图片显示（框架的AnBitmapUtils，单独一个实例）
 */
public abstract class LocalImageLoaderFace {

	/**
	 * Stays null until init, and every display call passes through getInstance, which checks for
	 * this.
	 */
	private static AnBitmapUtils instance;
	private static BitmapDisplayConfig config80;

	/** Only the first call builds the loader; later calls are ignored. */
	public static void init(Context context) {
		if (instance == null) {
			instance = new AnBitmapUtils(context);
			// The size is converted to pixels once, at init, using the density of the context
			// passed in.
			int size80 = ContextUtils.dip2px(80, context);
			config80 = new BitmapDisplayConfig();
			config80.setBitmapMaxWidth(size80);
			config80.setBitmapMaxHeight(size80);
		}
	}

	private static AnBitmapUtils getInstance() {
		if (instance == null) {
			// Failing loudly here exposes a missing init call at startup, not as a blank image
			// later.
			throw new RuntimeException("请先初始化LocalImageLoaderFace，方法：在程序启动的时候调用init方法！");
		}
		return instance;
	}

	public static void display(ImageView imageView, String path, BitmapDisplayConfig config) {
		getInstance().display(imageView, path, config);
	}

	/** Shows the local image decoded to at most 80dp square. */
	public static void display80(ImageView imageView, String path) {
		getInstance().display(imageView, path, config80);
	}

	/** Shows the album thumbnail when it exists, else the picture itself, at most 80dp square. */
	public static void displayAlbumSmall(ImageView imageView, String thumbnailPath, String imagePath) {
		// The existence check lets an album entry whose thumbnail was deleted or never made fall
		// back to the full picture.
		if (thumbnailPath != null && new File(thumbnailPath).exists()) {
			display80(imageView, thumbnailPath);
		} else {
			display80(imageView, imagePath);
		}
	}

	/**
	 * Stops keeping loaded local images in memory, so files rewritten under the same name show
	 * their new content.
	 */
	public static void unEnableCache() {
		// The global config is shared, so after this call every image shown through this loader
		// skips the memory cache.
		getInstance().getGlobalConfig().setMemoryCacheEnabled(false);
	}
}
