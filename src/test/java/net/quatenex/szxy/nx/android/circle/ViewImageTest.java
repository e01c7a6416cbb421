/*
 * Tests the big image viewer in one long flow. A teacher posts text with a picture chosen through
 * a fake media store and a hand-built picker. Tapping the posted picture opens ViewImageActivity,
 * whose long press saves the image to IMAGE_DOWNLOAD_PATH and shares it to a class group. In that
 * group's chat, the last message's picture opens the viewer again, which shares it to the class
 * album. Every step is checked by toast text, by a file count or by the app server's request log.
 */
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
import net.quatenex.szxy.nx.android.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/**
 * A post with a photo from the phone album: tapping its picture opens the big image viewer, which saves it to the phone
 * and shares it to a class group; in that group's chat the viewer shares it on to the class album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ViewImageTest extends WithServers {

	@Test
	public void postPictureOpensViewerThatSavesAndSharesIt() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0002.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ClassPhotoTest.phoneAlbumHolds(new Object[] { photo.getPath() });

		Activity frame = Circle.login("wangfang");
		Activity circle = Circle.open(frame, "圈子");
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
		// The picker's result reaches the edit screen by hand, as in ClassPhotoTest.
		shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Empties the queue of started activities, so the next follow gets the screen opened by
		// sending and not the picker's start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the picker's start, already followed above by hand
		}
		edit.findViewById(R.id.rightBtn).performClick();
		Activity back = Circle.waitFor(Screens.follow(Screens.WAIT_MS), "秋游合影");
		// The stored share names at least one picture under "pics".
		assertTrue(servers.im.circle().getJSONArray("shares").getJSONObject(0).getString("pics").length() > 0);

		back.findViewById(R.id.singleImage).performClick();
		Activity viewer = Screens.follow(Screens.WAIT_MS);
		assertEquals(ViewImageActivity.class, viewer.getClass());

		// Long press: save to the phone; share to a class group (the picker of the teacher's two groups).
		Screens.idle(500);
		viewer.findViewById(R.id.imageView).performLongClick();
		Screens.click(viewer, "保存图片");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至" + Constants.IMAGE_DOWNLOAD_PATH));
		// Exactly one file in the download folder after one save.
		assertEquals(1, new File(Constants.IMAGE_DOWNLOAD_PATH).list().length);
		viewer.findViewById(R.id.imageView).performLongClick();
		Screens.click(viewer, "分享至班级群组");
		Activity groups = Screens.follow(Screens.WAIT_MS);
		// The teacher's group chooser offers the class groups; the first class is picked and
		// confirmed.
		Screens.tap(groups, "一年级(1)班");
		Screens.click(groups, "确定");
		Screens.idle(2000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// The picture in the class group's chat: long press shares it to the class album.
		ShadowToast.reset();
		Screens.tapItem(frame, "班级群聊");
		Activity classChats = Screens.follow(Screens.WAIT_MS);
		Screens.tap(classChats, "一年级(1)班");
		Activity chat = Screens.follow(Screens.WAIT_MS);
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		// The shared picture is the chat's last message; its r1 view opens the viewer.
		messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.r1).performClick();
		Activity chatViewer = Screens.follow(Screens.WAIT_MS);
		chatViewer.findViewById(R.id.imageView).performLongClick();
		Screens.click(chatViewer, "分享至班级相册");
		Screens.click(chatViewer, "确定");
		Screens.idle(2000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The share to the album must have reached the app server's upload path.
		assertTrue(servers.app.requests().contains("/api/uploadClassAlbum.htm"));
	}
}
