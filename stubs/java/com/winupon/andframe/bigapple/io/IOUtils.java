// Replacement for the bigapple framework's IOUtils, written from this app's callers.
package com.winupon.andframe.bigapple.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class IOUtils {

	/** Closes, ignoring null and any IOException. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
