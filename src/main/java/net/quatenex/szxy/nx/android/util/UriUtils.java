/*
 * Resolves a file: or content: Uri to a local file path, or to the Uri's path when no file path
 * can be found.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri工具
 */
public abstract class UriUtils {

	/**
	 * The file path behind uri: a file: Uri's path, a content: Uri's MediaStore data column (its
	 * path when the provider has none).
	 */
	public static String getFilePathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			// Asks only for the DATA column, which MediaStore-backed providers fill with the file
			// path.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null) {
				try {
					int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					// A provider without the column gives -1, and an empty result or a null value
					// also falls through to the Uri path.
					if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
						return cursor.getString(column);
					}
				} finally {
					cursor.close();
				}
			}
		}
		// For a content: Uri this is the Uri's path part, such as "/external/images/media/42", not
		// necessarily a readable file.
		return uri.getPath();
	}
}
