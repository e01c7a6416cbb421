/*
 * Keeps one shared AnBitmapUtils that init creates from a Context and configures with the memory
 * cache on at fraction 0.4, the disk cache off and a pool of 20 threads. Every display helper
 * reaches it through getInstance, so init must run first, and each helper picks a display config
 * from BitmapDisplayConfigManager.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.AnBitmapUtils;
import com.winupon.andframe.bigapple.utils.Validators;

/**
 * 图片处理接口类
 */
public abstract class AnBitmapUtilsFace2
{
	public static AnBitmapUtils instance;

	public static void init(Context application)
	{
		// Later init calls are ignored, so the first Context and settings stay in effect.
		if (instance == null)
		{
			instance = new AnBitmapUtils(application);
			instance.DUBEG = true;
            instance.getGlobalConfig().setMemoryCacheEnabled(true);
            instance.getGlobalConfig().setMemCacheSizePercent(0.4f);
            instance.getGlobalConfig().setDiskCacheEnabled(false);
            instance.getGlobalConfig().setThreadPoolSize(20);
		}
	}

	public static AnBitmapUtils getInstance()
	{
		if (instance == null)
		{
			throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
		}
		return instance;
	}

	public static void displayAlbum(ImageView imageView, String thumbPath, String sourcePath)
	{
		// An empty thumbnail path falls back to the source path, and both cases use the album
		// config.
		if (Validators.isEmpty(thumbPath))
		{
			getInstance().display(imageView, sourcePath, BitmapDisplayConfigManager.albumnConfig);
		}
		else
		{
			getInstance().display(imageView, thumbPath, BitmapDisplayConfigManager.albumnConfig);
		}
	}
	
	public static void displayAlbum(ImageView imageView, String filePath)
	{
		// The same path serves as thumbnail and source, so whichever branch is taken, this path is
		// displayed.
		displayAlbum(imageView, filePath, filePath);
	}
	
	public static void displayLimit100dp(ImageView imageView, String filePath)
	{
		getInstance().display(imageView, filePath, BitmapDisplayConfigManager.limit100dpConfig);
	}
	
	public static void displayLimit200dp(ImageView imageView, String filePath)
	{
		getInstance().display(imageView, filePath, BitmapDisplayConfigManager.limit200dpConfig);
	}

}
