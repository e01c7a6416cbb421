/*
 * Starts the system camera, gallery picker and crop screen with startActivityForResult, so each
 * result arrives in the calling activity's onActivityResult under the given request code. The
 * camera call names its output file up front and returns that file's Uri at once. The caller keeps
 * it, because the camera reply may carry no data. A picked or captured image's Uri can then be
 * passed to getCutImage, which writes the crop to a path the caller chooses.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.nx.android.common.Constants;

/**
 * 调用系统相机、相册、裁剪
 */
public abstract class ImageContextUtils {

	/**
	 * Opens the camera to take a photo into a new file in IMAGE_PATH_TEMP; the result comes to
	 * onActivityResult under requestCode. The returned value is the file: Uri of that file.
	 */
	public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
		// The camera app writes into this folder, so it must exist before the intent starts.
		File folder = new File(Constants.IMAGE_PATH_TEMP);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// A fresh UUID name per call keeps one shot from overwriting another still in use.
		File file = new File(folder, UUIDUtils.createId() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera receives a content: Uri on Android 7 and later, but the caller receives a
		// file: Uri for the same file, which it can read directly.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri(activity, file));
		// Without these grants the camera app could not write through the FileProvider Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
		// Success only means the camera was started; the file exists only after onActivityResult
		// reports the shot.
		return new Result<Uri>(true, null, Uri.fromFile(file));
	}

	/** Opens the gallery to pick one image; its Uri comes back as the result's data. */
	public static void getMediaStoreImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the system crop for uri (square, 300 x 300) writing the crop to outputPath. */
	public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputPath) {
		// The crop screen writes to this file and does not create missing folders.
		File output = new File(outputPath);
		File parent = output.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Asks for the crop to be written to EXTRA_OUTPUT instead of being returned as a bitmap in
		// the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", "JPEG");
		// Lets the crop app read the source uri, which may be a content: Uri from the picker.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/** From Android 7 a file is shared through the app's FileProvider. */
	private static Uri outputUri(Activity activity, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match the provider the app declares, the package name plus
			// ".fileprovider".
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}
}
