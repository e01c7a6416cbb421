/*
 * Replacement for the dazzle bigappleui album's shared state, written from this app's callers:
 * holds the images chosen in the album picker until the caller takes them.
 */
package com.dazzle.bigappleui.album.core;

import java.util.ArrayList;
import java.util.List;

import com.dazzle.bigappleui.album.entity.ImageItem;

public class AlbumConfig {

	private static final List<ImageItem> selList = new ArrayList<ImageItem>();

	/** Stores the picker's choice (called by the picker). */
	public static synchronized void setSelList(List<ImageItem> list) {
		selList.clear();
		selList.addAll(list);
	}

	/** The images last chosen in the picker; the store is emptied. */
	public static synchronized List<ImageItem> getSelListAndClear() {
		List<ImageItem> list = new ArrayList<ImageItem>(selList);
		selList.clear();
		return list;
	}

}
