/*
 * Replacement for the dazzle bigappleui album's image entry, written from this app's callers:
 * one picked image, by its file path.
 */
package com.dazzle.bigappleui.album.entity;

public class ImageItem {

	public String imagePath;

}
