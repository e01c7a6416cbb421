/*
 * Reads the phone's images from MediaStore and groups them by folder (bucket), attaching a
 * thumbnail path to each image that has one. One shared instance holds the result: init stores a
 * ContentResolver, and getImagesBucketMap builds the thumbnail index and then the buckets, on
 * first use or on refresh.
 */
package net.quatenex.szxy.nx.android.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.ImageItem;

/**
 * 手机相册：从MediaStore读取图片，按所在文件夹分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver contentResolver;
	// 图片id和缩略图路径
	private final Map<String, String> thumbnailMap = new HashMap<String, String>();
	// 文件夹id和文件夹，按图片从新到旧的顺序
	private final Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketMap = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must run before getImagesBucketMap, since both queries use contentResolver; a later call
	 * with another context keeps the first resolver.
	 */
	public void init(Context context) {
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
	}

	/**
	 * 文件夹列表，refresh为true时重新读取手机相册
	 */
	public Map<String, ImageBucket> getImagesBucketMap(boolean refresh) {
		if (refresh || !hasBuildImagesBucketMap) {
			buildImagesBucketMap();
		}
		// The same map object is returned each time, so a later refresh clears and refills what
		// earlier callers hold.
		return bucketMap;
	}

	private void buildThumbnailMap() {
		thumbnailMap.clear();
		Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		// With no cursor the thumbnail map stays empty and every image gets a null thumbnailPath.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				thumbnailMap.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	private void buildImagesBucketMap() {
		buildThumbnailMap();
		bucketMap.clear();
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor the bucket map stays empty and the flag stays false, so the next call
		// queries again.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String imageId = cursor.getString(0);
				String bucketId = cursor.getString(1);
				// Rows come newest first, so each bucket is created at its newest image; for rows
				// A (camera), B (screens), C (camera), camera holds [A, C] and comes before
				// screens.
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketId = bucketId;
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = imageId;
				imageItem.imagePath = cursor.getString(3);
				imageItem.thumbnailPath = thumbnailMap.get(imageId);
				bucket.imageList.add(imageItem);
			}
		} finally {
			cursor.close();
		}
		hasBuildImagesBucketMap = true;
	}
}
