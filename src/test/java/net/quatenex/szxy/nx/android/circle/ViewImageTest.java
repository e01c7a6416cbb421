package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dazzle.bigappleui.album.AlbumPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.Servers;

/** A post with a photo from the phone album: tapping its picture opens the big image viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ViewImageTest {
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void postPictureOpensViewer() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0002.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ClassPhotoTest.phoneAlbumHolds(photo.getPath());

		Activity circle = Circle.open(Circle.login("wangfang"), "圈子");
		circle.findViewById(R.id.rightBtn).performClick();
		Screens.idle(300);
		Screens.click(circle, "文字语音");
		Activity edit = Screens.follow(Screens.WAIT_MS);
		((EditText) edit.findViewById(R.id.shareContentText)).setText("秋游合影");
		((GridView) edit.findViewById(R.id.albumDisplayView)).getChildAt(0).findViewById(R.id.album_item_photo).performClick();
		Screens.click(edit, "从手机相册选择");
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(AlbumPickerActivity.class, pick).setup().get();
		ListView images = ClassPhotoTest.listIn(picker.getWindow().getDecorView());
		images.performItemClick(images.getChildAt(0), 0, 0);
		Screens.click(picker, "完成");
		shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the picker's start, already followed above by hand
		}
		edit.findViewById(R.id.rightBtn).performClick();
		Activity back = Circle.waitFor(Screens.follow(Screens.WAIT_MS), "秋游合影");
		assertTrue(servers.im.circle().getJSONArray("shares").getJSONObject(0).getString("pics").length() > 0);

		back.findViewById(R.id.singleImage).performClick();
		Activity viewer = Screens.follow(Screens.WAIT_MS);
		assertEquals(ViewImageActivity.class, viewer.getClass());
	}
}
