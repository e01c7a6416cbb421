/*
 * Walks the growth-photo flow end to end against the test servers. As teacher wangfang it opens
 * the student list for CLASS_ID, follows a student into the detail screen, and sends a text entry
 * and then a picture, checking the server's request log after each. Then, as parent lijun, it
 * opens the same child's detail screen by CHILD and reads both entries back. The teacher's and
 * parent's screens share only the server, so the final checks show the entries were stored there.
 */
package net.quatenex.szxy.nx.android.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.ElecGrowPhotoActivity;
import net.quatenex.szxy.nx.android.activity.ElecGrowPhotoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Screens;
import standin.WithServers;

/**
 * Growth photos (nothing in the app starts the class page: it is opened by its manifest entry): a teacher picks a
 * student and writes an entry (an empty one is not sent), then adds a picture from the phone album; the child's parent
 * reads both back from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GrowthPhotoTest extends WithServers {
	/**
	 * The class and the child's account id as the test servers know them; CHILD must be the
	 * account of 李小明 in that class, since the parent's screen is opened with it.
	 */
	private static final String CLASS_ID = "cls10000000000000000000000000000";
	private static final String CHILD = "accs1000000000000000000000000000";

	@Test
	public void teacherWritesEntriesParentReadsThem() throws Exception {
		// Set before any screen is built, so every screen in the test sees mounted external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.login("wangfang");
		Activity students = Robolectric.buildActivity(ElecGrowPhotoActivity.class,
				new Intent().putExtra(ElecGrowPhotoActivity.PARAM_CLASSID, CLASS_ID)).setup().get();
		// Waits for the student list to come from the server before tapping a name in it.
		Screens.idle(1000);
		Screens.tap(students, "李小明");
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(ElecGrowPhotoDetailActivity.class, detail.getClass());

		// After rightBtn, the first 发送 goes out with an empty content field, and after 500 ms no
		// addElecGrow.htm request may have been logged.
		detail.findViewById(R.id.rightBtn).performClick();
		Screens.click(detail, "发送");
		Screens.idle(500);
		assertFalse(servers.app.requests().contains("/extend/addElecGrow.htm"));
		((EditText) detail.findViewById(R.id.content)).setText("今天学会了跳绳");
		Screens.click(detail, "发送");
		Screens.idle(1500);
		assertTrue(servers.app.requests().contains("/extend/addElecGrow.htm"));
		// The new entry must appear on the teacher's own detail screen with the 【班主任:王芳】 suffix
		// added after the typed text.
		assertTrue(Screens.describe(detail), Screens.describe(detail).contains("今天学会了跳绳【班主任:王芳】"));

		// A picture: the tools' album (position 1); the picker hands back what was chosen.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0003.jpg");
		// Writes a real 40x30 JPEG at quality 90 into the cache directory, so the picked path
		// points at a decodable file for the upload.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Screens.click(detail, "更多");
		((GridView) detail.findViewById(R.id.weixinToolGridView)).performItemClick(null, 1, 1);
		// The album picker is never run; the test takes the intent the detail screen started for a
		// result and answers it itself.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		ImageItem item = new ImageItem();
		item.imagePath = photo.getPath();
		// The selection is handed over through AlbumConfig's static list, not through the result
		// intent: receiveResult passes null data, so the detail screen must read the chosen
		// ImageItem from that list.
		AlbumConfig.setSelList(Collections.singletonList(item));
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, null);
		Screens.idle(2000);
		// Only the upload request is checked here; the entry carrying the picture is checked from
		// the parent's side.
		assertTrue(servers.app.requests().contains("/user/upLoadImage.htm"));

		Screens.login("lijun");
		// Logging in as lijun replaces the logged-in user; the parent's screen is opened with the
		// child's account id and name only.
		Activity parentView = Robolectric.buildActivity(ElecGrowPhotoDetailActivity.class,
				new Intent().putExtra(ElecGrowPhotoDetailActivity.PARAM_ACCOUNTID, CHILD)
						.putExtra(ElecGrowPhotoDetailActivity.PARAM_STUDENT_NAME, "李小明")).setup().get();
		Screens.idle(1500);
		assertTrue(Screens.describe(parentView), Screens.describe(parentView).contains("今天学会了跳绳【班主任:王芳】"));
		// The newest entry, the picture, comes first.
		assertEquals(View.VISIBLE, parentView.findViewById(R.id.elecGrowImage).getVisibility());
	}
}
