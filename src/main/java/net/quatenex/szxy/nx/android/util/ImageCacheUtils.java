/*
 * Keeps one app-wide static list of ImageItem that screens fill, read and clear directly; nothing
 * here synchronizes it or empties it.
 */
package net.quatenex.szxy.nx.android.util;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.ImageItem;

/**
 * 班级圈发表时选中图片的缓存，发表成功后清空
 */
public abstract class ImageCacheUtils {

	public static final List<ImageItem> mAlbumList = new ArrayList<ImageItem>();
}
