/*
 * Maps media ids to fixed paths under the folders in Constants and reads, writes, copies or
 * deletes those files. Every accessor builds its path from the id through one naming method, so
 * changing a scheme only touches that method. Reads and writes go through private helpers that log
 * failures and return null or nothing instead of throwing; copyFile alone lets IOException
 * through.
 */
package net.quatenex.szxy.nx.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quatenex.szxy.nx.android.common.Constants;

/**
 * 本地文件工具。图片：IMAGE_PATH/&lt;id&gt;.jpg；语音：VOICE_PATH/&lt;id&gt;.amr；视频：VIDEO_PATH/&lt;id&gt;.&lt;ext&gt;；
 * 文件：FILE_PATH/&lt;id&gt;.&lt;ext&gt;
 */
public abstract class FileUtils {

	// ---------- 图片 ----------

	public static String getDrawableFileName(String id) {
		// The id is appended directly to IMAGE_PATH; no separator is inserted here.
		return Constants.IMAGE_PATH + id + ".jpg";
	}

	public static boolean isDrawableExists(String id) {
		return isFileExists(getDrawableFileName(id));
	}

	/** The image stored under id, or null when there is none. */
	public static Drawable getDrawable(String id) {
		// decodeFile returns null both for a missing file and for content that is not an image.
		Bitmap bitmap = BitmapFactory.decodeFile(getDrawableFileName(id));
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/** The path of the image stored under the id that a message's content holds (an image message's contentObj). */
	public static String getDrawableString(String content) {
		return getDrawableFileName(content);
	}

	public static byte[] getDrawableBytes(String id) {
		return readFile(getDrawableFileName(id));
	}

	public static void saveDrawable(String id, byte[] bytes) {
		writeFile(getDrawableFileName(id), bytes);
	}

	public static void deleteDrawable(String id) {
		// The boolean from delete is ignored; a missing file is not an error.
		new File(getDrawableFileName(id)).delete();
	}

	/** The bitmap as JPEG bytes, quality 100. */
	public static byte[] getBitmapBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is still lossy JPEG, and any alpha is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	// ---------- 语音 ----------

	public static String getVoiceFilePath(String id) {
		return Constants.VOICE_PATH + id + ".amr";
	}

	public static String getVoiceFileName2(String id) {
		return getVoiceFilePath(id);
	}

	public static byte[] getVoiceBytes(String id) {
		return readFile(getVoiceFilePath(id));
	}

	public static void saveVoice(String id, byte[] bytes) {
		writeFile(getVoiceFilePath(id), bytes);
	}

	public static void deleteVoice(String id) {
		new File(getVoiceFilePath(id)).delete();
	}

	// ---------- 视频、文件 ----------

	public static String getVideoFileName(String id, String ext) {
		return Constants.VIDEO_PATH + id + "." + ext;
	}

	/** The recorded video stored under id (VIDEO_PATH/&lt;id&gt;.mp4). */
	public static byte[] getVideoBytes(String id) {
		// Only the .mp4 name is read here; a video saved under another extension is not found.
		return readFile(getVideoFileName(id, "mp4"));
	}

	public static String getFileName(String id, String ext) {
		return Constants.FILE_PATH + id + "." + ext;
	}

	public static boolean isFileExists(String path) {
		// A null path counts as absent instead of throwing.
		return path != null && new File(path).exists();
	}

	/** Copies src to dest, making dest's folder when needed. */
	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getParentFile();
		// Missing folders are made first; copy errors propagate to the caller.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			// If opening dest fails, the outer finally still closes src.
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** The file's bytes, or null (logged) when it cannot be read. */
	private static byte[] readFile(String path) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it is logged and
			// null returned.
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtils.error("读取文件失败：" + path, e);
			return null;
		}
	}

	/** Writes bytes to path, making its folder when needed; a failure is logged. */
	private static void writeFile(String path, byte[] bytes) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Folders are made first so FileOutputStream can create the file; an existing file is
		// replaced.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.error("保存文件失败：" + path, e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read may fill only part of the buffer, so only n bytes are written; -1 marks the end.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
