/*
 * Decodes local images, shrinks and rotates them, and saves them as JPEG files. Reading goes
 * through decodeFile, which subsamples large files by powers of two; fit then scales to the exact
 * bounds; save writes the result. The public methods chain these three steps with different bounds
 * and qualities. Failures are logged, never thrown, so callers learn of a failed save only because
 * the file is missing.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quatenex.szxy.nx.android.common.Constants;

/**
 * 图片缩放、压缩、保存工具
 */
public abstract class ImageUtils {

	/** 小头像路径 */
	public static String getProfilePathSmall(String accountId) {
		return Constants.IMAGE_PATH_PROFILE + accountId + ".jpg";
	}

	/** 大头像路径 */
	public static String getProfilePathBig(String accountId) {
		return Constants.IMAGE_PATH_PROFILE + accountId + "_big.jpg";
	}

	/**
	 * The address of an image in the given size: type "1" is the large image ("p.jpg" gives
	 * "p_big.jpg"), any other type the image itself.
	 */
	public static String getImageForType(String imagePath, String type) {
		// The "_big.jpg" check keeps a path that is already large from becoming "p_big_big.jpg".
		if ("1".equals(type) && imagePath != null && !imagePath.endsWith("_big.jpg")) {
			return imagePath.replace(".jpg", "_big.jpg");
		}
		return imagePath;
	}

	/** Saves the bitmap as a JPEG (quality 100) at path. */
	public static void saveImage(Context context, Bitmap bitmap, String path) {
		save(bitmap, path, 100);
	}

	/**
	 * Reads the image at srcPath, shrinks it to fit maxWidth x maxHeight keeping its proportions
	 * (a smaller image keeps its size) and writes it as a JPEG of the given quality to destPath.
	 * srcPath and destPath may be the same file.
	 */
	public static void changeOppositeSizeCompress(Context context, String srcPath, String destPath, int maxWidth,
			int maxHeight, int quality) {
		// Subsampling during decode keeps large photos from being loaded into memory at full size.
		Bitmap bitmap = decodeFile(srcPath, maxWidth, maxHeight);
		if (bitmap == null) {
			LogUtils.error("无法读取图片：" + srcPath);
			return;
		}
		// The whole bitmap is in memory before save opens destPath, which is why srcPath and
		// destPath may be the same file.
		save(fit(bitmap, maxWidth, maxHeight), destPath, quality);
	}

	/** Like changeOppositeSizeCompress, reading the image from a stream, quality 100. */
	public static void changeOppositeSize(InputStream in, String fileName, int maxWidth, int maxHeight) {
		// A stream cannot be measured and decoded a second time here, so the image is decoded at
		// full size with no subsampling.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null) {
			LogUtils.error("无法读取图片：" + fileName);
			return;
		}
		save(fit(bitmap, maxWidth, maxHeight), fileName, 100);
	}

	/** Compresses the image for sending: at most 1000 x 1000, JPEG quality 70. */
	public static void compressImage(Context context, String srcPath, String destPath) {
		changeOppositeSizeCompress(context, srcPath, destPath, 1000, 1000, 70);
	}

	/**
	 * Turns the photo upright by its EXIF orientation, shrinks it to fit maxWidth x maxHeight and
	 * saves it in IMAGE_PATH_TEMP; returns the new file's path (imagePath when it cannot be read).
	 */
	public static String rotateBitMap(Context context, String imagePath, int maxWidth, int maxHeight) {
		Bitmap bitmap = decodeFile(imagePath, maxWidth, maxHeight);
		if (bitmap == null) {
			LogUtils.error("无法读取图片：" + imagePath);
			return imagePath;
		}
		// Degree stays 0 when the EXIF data is missing, unreadable or shows a mirrored or normal
		// orientation, and the photo is then saved unrotated.
		int degree = 0;
		try {
			int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			LogUtils.error(e);
		}
		// Scaling happens before rotation, so the bounds apply to the image as stored; for a 90 or
		// 270 degree photo, width and height swap afterwards.
		bitmap = fit(bitmap, maxWidth, maxHeight);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Rotation uses filtering and produces a new bitmap whose width and height match the
			// turned image.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// The path is built by plain concatenation, so IMAGE_PATH_TEMP is expected to end with a
		// separator.
		String newPath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg";
		save(bitmap, newPath, 100);
		return newPath;
	}

	/** Decodes the file, sub-sampled by a power of two while it stays at least twice the bounds. */
	private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample doubles only while the halved image would still be at least twice both
		// bounds; for example, 4000 x 4000 with bounds 1000 x 1000 gives 2, which decodes at 2000
		// x 2000 and leaves the last shrink to fit.
		while (options.outWidth / (sampleSize * 2) >= maxWidth * 2
				&& options.outHeight / (sampleSize * 2) >= maxHeight * 2) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap scaled down, keeping proportions, to fit maxWidth x maxHeight. */
	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio keeps both sides within bounds; for example, 2000 x 1500 into 1000 x
		// 1000 gives scale 0.5 and a result of 1000 x 750.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		// The floor of 1 keeps a very thin image from rounding to a zero-sized side, which
		// createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0 to 100) to path, creating missing parent
	 * folders; an IOException is logged and swallowed.
	 */
	private static void save(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				// Closing in finally releases the file even if compress throws.
				out.close();
			}
		} catch (IOException e) {
			LogUtils.error("保存图片失败：" + path, e);
		}
	}
}
