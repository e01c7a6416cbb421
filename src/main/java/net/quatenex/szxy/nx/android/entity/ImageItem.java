/*
 * Serializable image record with public path fields and a selection flag that starts false.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

public class ImageItem implements Serializable{
	private static final long serialVersionUID = -512172658315308049L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
