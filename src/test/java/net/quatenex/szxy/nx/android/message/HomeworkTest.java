/*
 * Follows one piece of homework through three logins. The teacher fills the class form, attaches a
 * picture by answering the album pick by hand through AlbumConfig's selection list, and sends. The
 * parent, marked as paid on the server, opens the homework, checks that the served picture matches
 * byte for byte the small copy the app wrote under Constants.IMAGE_PATH, and replies. The teacher
 * then finds the reply under the homework. A second test checks that a missing subject and missing
 * content are each refused by a toast, with no send request.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.IOUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.ClassHomeworkActivity;
import net.quatenex.szxy.nx.android.activity.message.HwReplyActivity;
import net.quatenex.szxy.nx.android.activity.message.HwReplyDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.HwReplyListActivity;
import net.quatenex.szxy.nx.android.activity.message.ParHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.SendMultiHomeworkActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.nx.android.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Homework: the teacher sends class homework with a picture, the parent reads it and replies, the teacher reads the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeworkTest extends WithServers {
	private static final String HOMEWORK = "背诵课文《春晓》";
	private static final String REPLY = "已背诵，家长已检查";

	@Test
	public void homeworkSentRepliedAndReplyRead() throws Exception {
		// A real 40 by 30 JPEG in the app cache dir gives the picker selection a readable file to
		// point at.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0003.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Screens.login("wangfang");
		Activity send = Msgs.homeworkForm();
		Msgs.type(send, R.id.contentInput, HOMEWORK);
		GridView album = send.findViewById(R.id.albumDisplayView);
		// The view for position 0 is built straight from the adapter, and its photo view is
		// clicked to bring up the 从手机相册选择 choice.
		album.getAdapter().getView(0, null, album).findViewById(R.id.album_item_photo).performClick();
		Screens.click(send, "从手机相册选择");
		// The first intent started for a result is taken to be the album pick; its action is not
		// checked.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		// What the album picker leaves for its caller when the photo is chosen.
		ImageItem item = new ImageItem();
		item.imagePath = photo.getPath();
		// The screen reads the chosen photos from AlbumConfig when the result comes back, so the
		// list must be set before the result is delivered.
		AlbumConfig.setSelList(Collections.singletonList(item));
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Drains the started-activity queue so that later follow calls see only new starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the picker's start, answered above by hand
		}
		Msgs.send(send);

		// The parent's teacher-says list is a paid module: the test pays for this parent.
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		Screens.login("lijun");
		Activity said = Msgs.open(TeaSaidForParentActivity.class, null, 0);
		Msgs.row(said, HOMEWORK).performClick();
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(ParHomeworkDetailActivity.class, detail.getClass());
		// The picture shown is the one the teacher's phone sent: its small copy, byte for byte.
		detail.findViewById(R.id.hwImageView).performClick();
		// The image viewer gets the image URLs as an extra; only the first one is checked.
		String url = Screens.nextStarted(Screens.WAIT_MS).getStringArrayExtra("image_urls")[0];
		try (InputStream in = new URL(url).openStream()) {
			// The local file is found by the URL's last path segment under IMAGE_PATH, so the
			// served name and the local name must be the same.
			assertArrayEquals(Files.readAllBytes(new File(Constants.IMAGE_PATH, url.substring(url.lastIndexOf('/') + 1)).toPath()),
					IOUtils.toByteArray(in));
		}
		detail.findViewById(R.id.homeworkReply).performClick();
		Activity reply = Screens.follow(Screens.WAIT_MS);
		assertEquals(HwReplyActivity.class, reply.getClass());
		Msgs.type(reply, R.id.contentInput, REPLY);
		// rightBtn sends the reply; the screen finishing after the idle is taken as the sign of
		// success.
		reply.findViewById(R.id.rightBtn).performClick();
		Screens.idle(1500);
		assertTrue(reply.isFinishing());

		Screens.login("wangfang");
		Activity list = Msgs.open(ClassHomeworkActivity.class, null, 0);
		Msgs.row(list, HOMEWORK).performClick();
		Activity teacherDetail = Screens.follow(Screens.WAIT_MS);
		assertEquals(TeaHomeworkDetailActivity.class, teacherDetail.getClass());
		assertTrue(Screens.describe(teacherDetail), Screens.describe(teacherDetail).contains(HOMEWORK));
		// homeworkReplyButton opens the list of replies to this homework.
		teacherDetail.findViewById(R.id.homeworkReplyButton).performClick();
		Activity replies = Screens.follow(Screens.WAIT_MS);
		assertEquals(HwReplyListActivity.class, replies.getClass());
		// The reply row is found by the name 李小明 shown on it.
		Msgs.row(replies, "李小明").performClick();
		Activity replyDetail = Screens.follow(Screens.WAIT_MS);
		assertEquals(HwReplyDetailActivity.class, replyDetail.getClass());
		assertTrue(Screens.describe(replyDetail), Screens.describe(replyDetail).contains(REPLY));
	}

	@Test
	public void homeworkNeedsSubjectAndContent() {
		Screens.login("wangfang");
		// The form is opened without picking a subject, so the subject check fires even though
		// content is filled in.
		Activity send = Msgs.open(SendMultiHomeworkActivity.class, "homeworkType", 1);
		Msgs.type(send, R.id.contentInput, HOMEWORK);
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

		// homeworkForm fills in subject, grade and class but no content, so this time the content
		// check is reached.
		send = Msgs.homeworkForm();
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may reach the send address.
		assertTrue(!servers.app.requests().contains("/message/sendMultiHomework.htm"));
	}
}
