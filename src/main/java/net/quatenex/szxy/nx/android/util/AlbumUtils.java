/*
 * Starts the multi-select album picker, optionally emptying the picker's stored selection first.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;

import com.dazzle.bigappleui.album.core.AlbumConfig;

/**
 * 打开相册多选；所选图片在onActivityResult中由AlbumConfig.getSelListAndClear()取得
 */
public abstract class AlbumUtils {

	/**
	 * Opens the album picker for at most max images under requestCode. With clearSelection any
	 * choice left over from an earlier pick is dropped first.
	 */
	public static void gotoAlbumForMulti(Activity activity, int max, int requestCode, boolean clearSelection) {
		if (clearSelection) {
			// Called only to empty the shared selection; the returned list is thrown away.
			AlbumConfig.getSelListAndClear();
		}
		// Fully qualified because the library class has the same simple name as this one.
		com.dazzle.bigappleui.album.AlbumUtils.gotoAlbumForMulti(activity, max, requestCode);
	}
}
