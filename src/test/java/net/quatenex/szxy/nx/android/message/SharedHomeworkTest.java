/*
 * Walks a homework from sending to sharing. The teacher sends it, the paid parent replies with a
 * text and a picture, and the teacher comments on that reply; commentedReply performs these steps
 * and returns the reply detail screen. One test shares the reply to "my share" and reads it back
 * through the class homework's shared list. The other shares it to the class group as well, and
 * opens it from the parent's group chat. choosePicture writes a small image to the cache and feeds
 * it to the reply screen as if the album picker had returned it.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.activity.message.ClassHomeworkActivity;
import net.quatenex.szxy.nx.android.activity.message.HwReplyDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.MyHomeworkShareActivity;
import net.quatenex.szxy.nx.android.activity.message.SharedHwDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.SharedHwReplyListActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.weixinserver.entity.ToType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/**
 * Shared homework: the parent replies with a picture, the teacher comments the reply and shares it to "my share"
 * (then reads it from the shared list of the class homework) or to the class group (the parent opens it from the
 * group chat) (the shared detail shows the homework, the reply's
 * picture and the comment; it has no view for the reply's text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SharedHomeworkTest extends WithServers {
	private static final String HOMEWORK = "画一幅秋天的画";
	private static final String REPLY = "已完成，画了枫叶";
	private static final String COMMENT = "色彩很好";
	/**
	 * Id of the first class; the class group chat is opened by it as the chat target.
	 */
	private static final String CLASS1 = "cls10000000000000000000000000000";

	/** Homework sent, the parent's reply with a picture, the teacher's comment on it: the reply detail. */
	private Activity commentedReply() throws Exception {
		Screens.login("wangfang");
		// The teacher's homework form; its send button is clicked directly, and the idle waits for
		// the request.
		Activity send = Msgs.homeworkForm();
		Msgs.type(send, R.id.contentInput, HOMEWORK);
		send.findViewById(R.id.rightBtn).performClick();
		Screens.idle(1500);

		// The parent's teacher-says list is a paid module: the test pays for this parent.
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		Screens.login("lijun");
		// The parent reaches the homework through the teacher-says list, which works only once
		// orderState is set above.
		Msgs.row(Msgs.open(TeaSaidForParentActivity.class, null, 0), HOMEWORK).performClick();
		Screens.follow(Screens.WAIT_MS).findViewById(R.id.homeworkReply).performClick();
		// The reply screen that the homework detail's reply button starts.
		Activity reply = Screens.follow(Screens.WAIT_MS);
		choosePicture(reply);
		Msgs.type(reply, R.id.contentInput, REPLY);
		reply.findViewById(R.id.rightBtn).performClick();
		Screens.idle(1500);
		// The reply screen finishes itself after a successful send, so isFinishing shows the reply
		// was accepted.
		assertTrue(Screens.describe(reply), reply.isFinishing());

		Screens.login("wangfang");
		Msgs.row(Msgs.open(ClassHomeworkActivity.class, null, 0), HOMEWORK).performClick();
		Screens.follow(Screens.WAIT_MS).findViewById(R.id.homeworkReplyButton).performClick();
		// The row named after the parent's child, in the list of replies to this homework.
		Msgs.row(Screens.follow(Screens.WAIT_MS), "李小明").performClick();
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(HwReplyDetailActivity.class, detail.getClass());
		detail.findViewById(R.id.commentButton).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		// Submitting an empty comment must be refused with a toast before the real submit below.
		comment.findViewById(R.id.submitBtn).performClick();
		assertEquals("点评内容不能为空!", ShadowToast.getTextOfLatestToast());
		// Picks the 优秀-style grade tag on the dialog before typing the comment text.
		comment.findViewById(R.id.excellentText).performClick();
		((android.widget.TextView) comment.findViewById(R.id.commentEditText)).setText(COMMENT);
		comment.findViewById(R.id.submitBtn).performClick();
		Screens.idle(1500);
		// The comment appears on the detail screen once the submit has completed.
		assertTrue(Screens.describe(detail), Screens.describe(detail).contains(COMMENT));
		return detail;
	}

	@Test
	public void replyCommentedSharedAndRead() throws Exception {
		Activity detail = commentedReply();
		// The right button opens the share choices; "同步到我的分享" shares only to the teacher's own
		// share list.
		detail.findViewById(R.id.rightBtn).performClick();
		assertTrue(Screens.click(detail, "同步到我的分享"));
		Screens.idle(1500);

		// A fresh class homework list, whose "我的分享" entry leads to the teacher's shared homework.
		Activity classList = Msgs.open(ClassHomeworkActivity.class, null, 0);
		assertTrue(Screens.click(classList, "我的分享"));
		Activity shares = Screens.follow(Screens.WAIT_MS);
		assertEquals(MyHomeworkShareActivity.class, shares.getClass());
		Msgs.row(shares, HOMEWORK).performClick();
		Activity replies = Screens.follow(Screens.WAIT_MS);
		assertEquals(SharedHwReplyListActivity.class, replies.getClass());
		Msgs.row(replies, "李小明").performClick();
		Activity shared = Screens.follow(Screens.WAIT_MS);
		assertEquals(SharedHwDetailActivity.class, shared.getClass());
		String shown = Screens.describe(shared);
		assertTrue(shown, shown.contains(HOMEWORK) && shown.contains(COMMENT));
		// The shared detail has no view for the reply text, so the picture layout being visible
		// stands in for the reply itself.
		assertEquals(View.VISIBLE, shared.findViewById(R.id.replyImageLayout).getVisibility());
	}

	@Test
	public void replySharedToClassGroupOpensFromChat() throws Exception {
		Activity detail = commentedReply();
		detail.findViewById(R.id.rightBtn).performClick();
		// This choice shares to "my share" and to the class group chat at once.
		assertTrue(Screens.click(detail, "同步到我的分享和群聊"));
		// The success toast is read straight away, with no idle, so it is shown as soon as the
		// choice is made.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		Screens.login("lijun");
		// The idle lets the login finish before the chat is built.
		Screens.idle(1500);
		Intent group = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(ChatActivity.PARAM_TO_TYPE, ToType.GROUP.getValue()).putExtra(ChatActivity.PARAM_TO_ID, CLASS1);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, group).setup().get();
		Screens.idle(500);
		// The shared homework appears in the group chat as a row with this text, and clicking it
		// opens the shared detail.
		Msgs.row(chat, "分享了一份作业").performClick();
		Activity shared = Screens.follow(Screens.WAIT_MS);
		assertEquals(SharedHwDetailActivity.class, shared.getClass());
		assertTrue(Screens.describe(shared), Screens.describe(shared).contains(COMMENT));
	}

	/** A picture on the phone, chosen in the album picker that the reply screen opens. */
	private static void choosePicture(Activity screen) throws Exception {
		// The file name is fixed, so a second call overwrites the same file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "autumn.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 ARGB image, written as PNG at quality 100.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		// Only the path is set on the item, which is all the picker result needs to name the
		// picture.
		item.imagePath = file.getPath();
		((ViewGroup) screen.findViewById(R.id.albumDisplayView)).getChildAt(0).findViewById(R.id.album_item_photo).performClick();
		// Tapping the first slot of the album grid opens a chooser; this entry starts the album
		// picker.
		Screens.click(screen, "从手机相册选择");
		// The picker is never run; only its intent is captured so a result can be sent back for
		// it.
		Intent picker = Screens.nextStarted(Screens.WAIT_MS);
		// The selection is set before the result is delivered, so it is already in place when the
		// screen handles the result.
		AlbumConfig.setSelList(Collections.singletonList(item));
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
		Screens.idle(300);
	}
}
