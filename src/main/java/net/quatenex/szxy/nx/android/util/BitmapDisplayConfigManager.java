/*
 * Holds preset BitmapDisplayConfig objects in public static fields that stay null until init fills
 * them from a Context, so init has to run before any preset is used. Calling init again replaces
 * every preset with a new object. Each preset turns off showing the original image and caps width
 * and height, either at fixed pixel counts or at dimension resources converted to pixels.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

import net.quatenex.szxy.nx.android.R;

/**
 * AnBitmapUtils相关参数预制在这里
 */
public abstract class BitmapDisplayConfigManager {

    /**
     * 80px
     */
    public static BitmapDisplayConfig limit80pxConfig;

    /**
     * 100dp
     */
    public static BitmapDisplayConfig limit100dpConfig;

    /**
     * 圆角100dp
     */
    public static BitmapDisplayConfig limit100dpRoundedConfig;

    /**
     * 200dp
     */
    public static BitmapDisplayConfig limit200dpConfig;

    /**
     * 400dp
     */
    public static BitmapDisplayConfig limit400dpConfig;

    /**
     * 900px
     */
    public static BitmapDisplayConfig limit900pxConfig;

    /**
     * Decoded once in init and shared by albumnConfig as both its loading image and its failure
     * image.
     */
    public static Bitmap defaultPic;

    public static BitmapDisplayConfig albumnConfig;

    public static void init(Context context) {
        limit80pxConfig = new BitmapDisplayConfig();
        limit80pxConfig.setShowOriginal(false);
        limit80pxConfig.setBitmapMaxHeight(80);
        limit80pxConfig.setBitmapMaxWidth(80);

        limit100dpConfig = new BitmapDisplayConfig();
        limit100dpConfig.setShowOriginal(false);
        // getDimension returns a float pixel size for the current screen, and the cast truncates
        // it, so for example 150.75 becomes 150.
        limit100dpConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
        limit100dpConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));

        limit100dpRoundedConfig = new BitmapDisplayConfig();
        limit100dpRoundedConfig.setShowOriginal(false);
        limit100dpRoundedConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
        limit100dpRoundedConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
        // Same size limits as limit100dpConfig, plus a round radius of 300 passed to the library.
        limit100dpRoundedConfig.setRoundPx(300);

        limit200dpConfig = new BitmapDisplayConfig();
        limit200dpConfig.setShowOriginal(false);
        limit200dpConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize200dp));
        limit200dpConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize200dp));

        limit400dpConfig = new BitmapDisplayConfig();
        limit400dpConfig.setShowOriginal(false);
        limit400dpConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize400dp));
        limit400dpConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize400dp));

        limit900pxConfig = new BitmapDisplayConfig();
        limit900pxConfig.setShowOriginal(false);
        // Fixed limits are raw pixel counts that do not scale with screen density, unlike the
        // dimension-based presets.
        limit900pxConfig.setBitmapMaxHeight(900);
        limit900pxConfig.setBitmapMaxWidth(900);

        defaultPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_add_photo);

        albumnConfig = new BitmapDisplayConfig();
        albumnConfig.setShowOriginal(false);
        albumnConfig.setLoadFailedBitmap(defaultPic);
        albumnConfig.setLoadingBitmap(defaultPic);
        albumnConfig.setBitmapMaxWidth(30);
        albumnConfig.setBitmapMaxHeight(30);
    }

}
