/*
 * Tests the phone album picker against a fake media store holding four real JPEG files in two
 * folders. PhoneAlbumActivity must list both folder names, and opening "Camera" must start
 * AlbumActivity with that folder's three pictures. Two pictures are picked and the result is
 * passed back by hand. The picks are read from TempAlbumResource.mSelectedAlbumList, a static list
 * that dropPicks empties after each test.
 */
package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.album.AlbumActivity;
import net.quatenex.szxy.nx.android.activity.classShare.album.PhoneAlbumActivity;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.entity.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The phone album picker: the folders of the phone's pictures, one folder's pictures listed, two picked. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhoneAlbumTest extends WithServers {

	@Test
	public void folderPicturesListedAndTwoPicked() throws Exception {
		List<Object[]> images = new ArrayList<Object[]>();
		// Three rows share folder id b1 (Camera) and one is in b2 (WeiXin), so Camera should show
		// 3 pictures and WeiXin 1.
		images.add(image("1", "b1", "Camera", "IMG_1.jpg"));
		images.add(image("2", "b2", "WeiXin", "WX_1.jpg"));
		images.add(image("3", "b1", "Camera", "IMG_2.jpg"));
		images.add(image("4", "b1", "Camera", "IMG_3.jpg"));
		ClassPhotoTest.phoneAlbumHolds(images.toArray(new Object[0][]));

		Activity folders = Robolectric.buildActivity(PhoneAlbumActivity.class).setup().get();
		String screen = Screens.describe(folders);
		assertTrue(screen, screen.contains("Camera") && screen.contains("WeiXin"));
		Screens.tapItem(folders, "Camera");
		// The folder screen starts the album for result; it is built from that intent so it gets
		// the chosen folder.
		Intent open = shadowOf(folders).getNextStartedActivityForResult().intent;
		Activity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.albumGridView);
		// 3 grid cells, matching the three b1 rows.
		assertEquals(3, grid.getChildCount());

		// The first and third cells are picked, which are IMG_1.jpg and IMG_3.jpg in row order;
		// the done button's label then reads "完成 (2/6)".
		grid.getChildAt(0).findViewById(R.id.album_item_photo).performClick();
		grid.getChildAt(2).findViewById(R.id.album_item_photo).performClick();
		assertTrue(Screens.click(album, "完成 (2/6)"));
		shadowOf(folders).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// After the album's result is passed back, the folder screen finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
		Set<String> picked = new HashSet<String>();
		for (ImageItem item : TempAlbumResource.mSelectedAlbumList) {
			// Only file names are compared, since the full paths point into the cache dir.
			picked.add(new File(item.imagePath).getName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("IMG_1.jpg", "IMG_3.jpg")), picked);
	}

	/** The picks are the app's shared state, which the other screens read: none are left for the next test. */
	@After
	public void dropPicks() {
		TempAlbumResource.mSelectedAlbumList.clear();
	}

	/** A picture file and its media-store row (id, folder id, folder name, path). */
	private static Object[] image(String id, String bucketId, String bucketName, String name) throws Exception {
		// Each picture is a real JPEG in the cache dir; the row holds, in order, id, folder id,
		// folder name and path.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new Object[] { id, bucketId, bucketName, file.getPath() };
	}
}
