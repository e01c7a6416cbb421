/*
 * Tests the class circle end to end with one teacher and one parent account. Each test clears the
 * memory cache, starts fresh servers and sets orderState 1 on the parent account. Posts go through
 * Circle.post, and the circle is then opened as the parent. Results are checked twice: on screen
 * through Screens.describe, and on the server through the arrays of servers.im.circle() (shares,
 * praises, comments).
 */
package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import net.quatenex.szxy.nx.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.quatenex.szxy.nx.android.activity.classShare.ClassCircleEditActivity;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import standin.Screens;
import standin.Servers;

/** The class circle: a post by a teacher reaches a parent of the class; praise, comment and delete; the empty post. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClassCircleTest {
	private static final String PARENT = "accp1000000000000000000000000000";
	private Servers servers;

	@Before
	public void startServers() {
		// A new app process: the memory cache (the circle's last refresh time) does not outlive it.
		CacheUtils.clearObjectMemoryCache();
		servers = Servers.start();
		// Every test starts with the parent account's orderState at 1 on the app server.
		servers.app.user(PARENT).put("orderState", 1);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void teacherPostShowsInParentCircle() {
		Circle.post(Circle.login("wangfang"), "今天春游，大家玩得很开心");
		Activity circle = Circle.open(Circle.login("lijun"), "圈子");
		String screen = Screens.describe(circle);
		assertTrue(screen, screen.contains("王芳") && screen.contains("今天春游，大家玩得很开心"));
	}

	@Test
	public void emptyPostIsRefused() {
		Circle.login("wangfang");
		// Built directly rather than reached by taps, so the text field is left empty when send is
		// pressed.
		Activity edit = Robolectric.buildActivity(ClassCircleEditActivity.class).setup().get();
		edit.findViewById(R.id.rightBtn).performClick();
		Screens.idle(500);
		assertEquals("亲，写点啥呗~", ShadowToast.getTextOfLatestToast());
		// The refusal happens in the app: the toast shows and no share reaches the server.
		assertTrue(servers.im.circle().getJSONArray("shares").isEmpty());
	}

	@Test
	public void praiseToggles() {
		Circle.post(Circle.login("wangfang"), "运动会照片");
		Activity circle = Circle.open(Circle.login("lijun"), "圈子");
		circle.findViewById(R.id.btnPraise).performClick();
		Screens.idle(1500);
		// Screens.describe lists views as "type: text", so a TextView with the parent's name is
		// the praiser shown under the post.
		assertTrue(Screens.describe(circle), Screens.describe(circle).contains("TextView: 李军"));
		assertEquals(1, servers.im.circle().getJSONArray("praises").size());
		// A second press on the same button removes the praise again, leaving the server's praises
		// empty.
		circle.findViewById(R.id.btnPraise).performClick();
		Screens.idle(1500);
		assertTrue(servers.im.circle().getJSONArray("praises").isEmpty());
	}

	@Test
	public void commentShows() {
		Circle.post(Circle.login("wangfang"), "明天交作业");
		Activity circle = Circle.open(Circle.login("lijun"), "圈子");
		circle.findViewById(R.id.btnComment).performClick();
		Screens.idle(300);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText("收到，谢谢老师");
		ShadowDialog.getLatestDialog().findViewById(R.id.sendBtn).performClick();
		Screens.idle(1500);
		String screen = Screens.describe(circle);
		assertTrue(screen, screen.contains("收到，谢谢老师"));
		// The first stored comment must carry the typed words under "words".
		JSONObject comment = servers.im.circle().getJSONArray("comments").getJSONObject(0);
		assertEquals("收到，谢谢老师", comment.getString("words"));
	}

	@Test
	public void deleteRemovesPost() {
		Activity circle = Circle.post(Circle.login("wangfang"), "发错了");
		// The teacher's own post offers deleteText; the confirm dialog's "确定" is clicked before
		// the server is checked.
		circle.findViewById(R.id.deleteText).performClick();
		Screens.idle(300);
		Screens.click(circle, "确定");
		Screens.idle(1500);
		assertFalse(Screens.describe(circle), Screens.describe(circle).contains("发错了"));
		assertTrue(servers.im.circle().getJSONArray("shares").isEmpty());
	}
}
