/*
 * Replacement for the dazzle bigappleui album entry point, written from this app's callers:
 * opens the album picker for a multiple choice; the caller's onActivityResult reads the choice
 * from AlbumConfig.getSelListAndClear().
 */
package com.dazzle.bigappleui.album;

import android.app.Activity;
import android.content.Intent;

public class AlbumUtils {

	/** Opens the picker allowing at most max images; the result comes back under requestCode. */
	public static void gotoAlbumForMulti(Activity activity, int max, int requestCode) {
		Intent intent = new Intent(activity, AlbumPickerActivity.class);
		intent.putExtra(AlbumPickerActivity.PARAM_MAX, max);
		activity.startActivityForResult(intent, requestCode);
	}

}
