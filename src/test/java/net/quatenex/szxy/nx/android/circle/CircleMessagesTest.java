/*
 * Tests how a parent's comment reaches the teacher who posted. Every test starts fresh servers,
 * clears the app's memory cache and sets orderState 1 on the parent account. newMessages chains
 * two users: the teacher posts, the parent comments through the comment dialog, the server is
 * checked for one comment, and then the teacher's circle must show the unread header that opens
 * the new-message list. followTo walks the started intents to a wanted screen, and ownPosts
 * reaches the teacher's own post list through the profile photo.
 */
package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.nx.android.activity.classShare.NewClassMsgListActivity;
import net.quatenex.szxy.nx.android.activity.classShare.PersonalClassShareListActivity;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Screens;
import standin.Servers;

/** A parent's comment reaches the teacher: the unread header, the new-message list, one's own posts and one post's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleMessagesTest {
	private static final String PARENT = "accp1000000000000000000000000000";
	private Servers servers;

	@Before
	public void startServers() {
		CacheUtils.clearObjectMemoryCache();
		servers = Servers.start();
		// Every test starts with this account's orderState at 1 on the app server.
		servers.app.user(PARENT).put("orderState", 1);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** The teacher posts, the parent comments; the teacher's circle opens on the unread header; returns the list it opens. */
	private Activity newMessages() {
		Circle.post(Circle.login("wangfang"), "周五开家长会");
		Activity circle = Circle.open(login("lijun"), "圈子");
		circle.findViewById(R.id.btnComment).performClick();
		Screens.idle(300);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText("一定准时到");
		ShadowDialog.getLatestDialog().findViewById(R.id.sendBtn).performClick();
		Screens.idle(1500);
		// Checked on the server before the teacher looks, so a failure here points at sending
		// rather than at showing.
		assertEquals(1, servers.im.circle().getJSONArray("comments").size());
		// The teacher logs in again and reopens the circle; the unread header may come after the
		// screen opens, hence the wait.
		circle = Circle.waitFor(Circle.open(login("wangfang"), "圈子"), "1条未读消息");
		assertTrue(Screens.describe(circle), Screens.describe(circle).contains("1条未读消息"));
		circle.findViewById(R.id.newsNumText).performClick();
		Activity list = followTo(NewClassMsgListActivity.class);
		return Circle.waitFor(list, "一定准时到");
	}

	/** Logs in; the circle talks over the IM socket, which a user finds logged in by the time they open it. */
	private static Activity login(String username) {
		Activity frame = Circle.login(username);
		Screens.imLoggedIn();
		return frame;
	}

	/** Follows the screens the app starts until one of this type, passing over others started on the way. */
	private static Activity followTo(Class<? extends Activity> type) {
		// Intents of other types are taken and dropped. Each nextStarted may itself wait up to
		// WAIT_MS, and the loop also stops once WAIT_MS has passed overall, failing with the
		// type's name.
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; System.currentTimeMillis() < end;) {
			Intent next = Screens.nextStarted(Screens.WAIT_MS);
			if (next.getComponent().getClassName().equals(type.getName())) {
				// Built from the started intent so its extras reach the screen; setup takes it
				// through create, start and resume, and the idle lets its first load run.
				Activity screen = Robolectric.buildActivity(type, next).setup().get();
				Screens.idle(500);
				return screen;
			}
		}
		throw new AssertionError("not started: " + type);
	}

	@Test
	public void unreadHeaderOpensNewMessages() {
		String screen = Screens.describe(newMessages());
		assertTrue(screen, screen.contains("李军") && screen.contains("一定准时到"));
	}

	@Test
	public void ownPostOpensDetail() {
		Activity mine = ownPosts("班会改到周四");
		// Tapping the post's text in the own-posts list starts the detail screen, which must show
		// the words and the poster's name.
		Screens.tap(mine, "班会改到周四");
		Activity detail = followTo(ClassMsgDetailActivity.class);
		String screen = Screens.describe(detail);
		assertTrue(screen, screen.contains("班会改到周四") && screen.contains("王芳"));
	}

	/** The teacher posts, then taps their own photo in the circle's header: the list of their posts. */
	private static Activity ownPosts(String words) {
		Activity circle = Circle.post(Circle.login("wangfang"), words);
		// Tapping the teacher's own photo in the circle header starts the list of their posts.
		circle.findViewById(R.id.profilePhoto).performClick();
		Activity mine = followTo(PersonalClassShareListActivity.class);
		return Circle.waitFor(mine, words);
	}

	@Test
	public void ownPhotoListsOwnPosts() {
		String screen = Screens.describe(ownPosts("本周值日表"));
		assertTrue(screen, screen.contains("本周值日表"));
	}
}
