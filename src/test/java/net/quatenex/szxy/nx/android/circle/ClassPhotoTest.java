/*
 * Tests the class album's upload and delete. A real 40x30 JPEG is written to the cache dir and
 * listed as the only image of a fake media-store provider. The picker the app starts for result is
 * built by hand from its intent, an image is picked, and the result is fed back to the album. The
 * album is then read straight from the app server over HTTP until the photo is listed. listIn and
 * phoneAlbumHolds are shared with the other picker tests in this package.
 */
package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import com.dazzle.bigappleui.album.AlbumPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import net.quatenex.szxy.nx.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import standin.Screens;
import standin.WithServers;

/** The class album: a teacher uploads a photo from the phone album; it lists, and deleting it removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClassPhotoTest extends WithServers {
	/**
	 * The class whose album is read from the server; the upload is expected to land in it.
	 */
	private static final String CLASS_ID = "cls10000000000000000000000000000";

	@Test
	public void uploadedPhotoListsAndDeletes() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Real JPEG bytes, so code that decodes or scales the picture has an image to work on.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		phoneAlbumHolds(new Object[] { photo.getPath() });

		Activity album = Circle.open(Circle.login("wangfang"), "班级相册");
		album.findViewById(R.id.photorightBtn).performClick();
		Screens.click(album, "从手机相册选择");
		// The picker is started for result; building it from that intent and passing its result
		// back with receiveResult stands in for the system doing so.
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(AlbumPickerActivity.class, pick).setup().get();
		ListView images = listIn(picker.getWindow().getDecorView());
		// Picks the first row, which is the only one phoneAlbumHolds lists.
		images.performItemClick(images.getChildAt(0), 0, 0);
		Screens.click(picker, "完成");
		shadowOf(album).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		JSONArray photos = album();
		// The upload runs in the background, so the server list is fetched again every 200 ms
		// until it is non-empty or WAIT_MS passes.
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; photos.isEmpty() && System.currentTimeMillis() < end;) {
			Screens.idle(200);
			photos = album();
		}
		assertEquals(1, photos.size());
		// The listed content points at a "_small.jpg" version of the upload.
		assertTrue(photos.toString(), photos.getJSONObject(0).getString("content").contains("_small.jpg"));

		album.findViewById(R.id.detele).performClick();
		Screens.click(album, "确定");
		Screens.idle(1500);
		// After the delete is confirmed the server lists no photos.
		assertTrue(album().isEmpty());
	}

	/** The class's album as the server lists it. */
	private static JSONArray album() throws Exception {
		// The port comes from the system property standin.appPort, else 18080; the response's
		// classPhotoArray is returned.
		URL url = new URL("http://127.0.0.1:" + Integer.getInteger("standin.appPort", 18080)
				+ "/extend/getClassPhotoDetail.htm?classId=" + CLASS_ID);
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8)).getJSONArray("classPhotoArray");
		}
	}

	/**
	 * Depth-first search that returns the first ListView found, the view itself included, or null
	 * when there is none. A non-ViewGroup that is not a list ends the loop at once.
	 */
	static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** The phone's media store lists these images, one row each, and no thumbnails (the device: Robolectric has none). */
	static void phoneAlbumHolds(final Object[]... rows) {
		// Registers a provider under MediaStore.AUTHORITY. Only EXTERNAL_CONTENT_URI queries get
		// the rows; any other URI, thumbnails included, gets an empty cursor. The other operations
		// do nothing and report nothing changed.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				// The cursor's columns are whatever the caller projects, so each row must hold
				// values in that projection's order.
				MatrixCursor cursor = new MatrixCursor(projection);
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
					for (Object[] row : rows) {
						cursor.addRow(row);
					}
				}
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}
}
