/*
 * Wraps one process-wide AnBitmapUtils so that views can load images through static calls. init
 * must run before any other method, since getInstance throws until it has. init installs a default
 * load callback, a cache expiry and a memory cache size, and any later init call is ignored. The
 * display variants differ only in the BitmapDisplayConfig they pass: either one built per call, or
 * a shared preset from BitmapDisplayConfigManager, whose fields stay null until that class's own
 * init has run.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.winupon.andframe.bigapple.bitmap.AnBitmapUtils;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import net.quatenex.szxy.nx.android.view.RoundImageView;

public abstract class AnBitmapUtilsFace {

    private static AnBitmapUtils instance;

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new AnBitmapUtils(ctx);
            instance.getDefaultDisplayConfig().setImageLoadCallBack(new ImageLoadCallBack() {
                @Override
                public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                    // When a load fails, a non-null tag on the ImageView is read as an Integer
                    // corner radius and the fallback bitmap is rounded by it, so any tag set on
                    // these views must be an Integer. A null tag shows the fallback bitmap as it
                    // is.
                    Object tag = imageView.getTag();
                    if(tag != null) {
                        int round = (Integer)tag;
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(config.getLoadFailedBitmap(), round));
                    } else {
                        imageView.setImageBitmap(config.getLoadFailedBitmap());
                    }
                }
            });
            // 72 * 60 * 60 * 1000 = 259,200,000, which is 72 hours counted in milliseconds.
            instance.getGlobalConfig().setDefaultCacheExpiry(72 * 60 * 60 * 1000);
            // 5 * 1024 * 1024 = 5,242,880, which is 5 MB counted in bytes.
            instance.getGlobalConfig().setMemoryCacheSize(5 * 1024 * 1024);
        }

    }

    public static AnBitmapUtils getInstance() {
        if (instance == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }
        return instance;
    }

    public static void display(ImageView imageView, String uri) {
        getInstance().display(imageView, uri);
    }

    public static void display(ImageView container, String uri, BitmapDisplayConfig config) {
        getInstance().display(container, uri, config);
    }
    
    public static void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap failBitmap, boolean showOriginal) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadFailedBitmap(failBitmap);
        config.setShowOriginal(showOriginal);
        getInstance().display(imageView, uri, config);
    }

    public static void displayRound(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap failBitmap, boolean showOriginal) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadFailedBitmap(failBitmap);
        // Apart from the round radius of 1000 set here, this matches the five-argument display.
        config.setRoundPx(1000);
        config.setShowOriginal(showOriginal);
        getInstance().display(imageView, uri, config);
    }

    public static Bitmap getBitmapFromCache(String uri) {
        return getInstance().getBitmapFromCache(uri, null);
    }

    public static Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
        return getInstance().getBitmapFromCache(uri, config);
    }

    public static void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        getInstance().clearCache(uri, afterClearCacheListener);
    }

    public static void clearCache() {
        getInstance().clearCache();
    }
    
    /**
     * These pass the shared preset object itself, so a change made to a preset elsewhere affects
     * every later display that uses it.
     */
    public static void displayLimit100dp(ImageView imageView, String uri) {
        getInstance().display(imageView, uri, BitmapDisplayConfigManager.limit100dpConfig);
    }
    
    public static void displayLimit200dp(ImageView imageView, String uri) {
        getInstance().display(imageView, uri, BitmapDisplayConfigManager.limit200dpConfig);
    }
    
    public static void displayLimit400dp(ImageView imageView, String uri) {
        getInstance().display(imageView, uri, BitmapDisplayConfigManager.limit400dpConfig);
    }

}
