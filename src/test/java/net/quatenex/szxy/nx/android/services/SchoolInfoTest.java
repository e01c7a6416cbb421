/*
 * Runs the school information screens under Robolectric against the servers that Servers.start
 * brings up for each test. Before every test the servers start, the user record
 * accp1000000000000000000000000000 gets orderState 1, and Screens.login logs in as lijun. The
 * activity the login returns is kept as frame, the home screen that open and the scan test tap
 * through with Users.tap. Most tests go through open, which taps a grid module, checks the class
 * of the screen that follows and returns its text. The recipe and news tests build their activity
 * directly instead, and the servers stop after every test so no test sees another's server state.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.activity.EduNewsActivity;
import net.quatenex.szxy.nx.android.activity.RecipeActivity;
import net.quatenex.szxy.nx.android.activity.clazz.CheckExamActivity;
import net.quatenex.szxy.nx.android.activity.clazz.ParAttendanceActivity;
import net.quatenex.szxy.nx.android.activity.clazz.ScheduleActivity;
import net.quatenex.szxy.nx.android.activity.login.IntoSchoolActivity;
import net.quatenex.szxy.nx.android.activity.webview.NewsContentActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Screens;
import standin.Servers;

/** A parent's attendance, timetable, exam scores, the school's introduction, the week's recipe, school news and the QR scan from the home grid, as the stand-in's school data holds them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SchoolInfoTest {
	private Servers servers;
	/**
	 * Returned by the login in startServers; Users.tap searches this activity's window, and any
	 * dialog still showing, for module names.
	 */
	private Activity frame;

	@Before
	public void startServers() {
		servers = Servers.start();
		// Written before the login below, so the value is already in that user's record when the
		// app logs in.
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		frame = Screens.login("lijun");
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void attendanceShowsTodaysSwipes() {
		String screen = open("平安签到", ParAttendanceActivity.class);
		// The screen text is also the failure message, so a failed check prints everything the
		// screen showed.
		assertTrue(screen, screen.contains("李小明") && screen.contains("07:42") && screen.contains("进校"));
	}

	@Test
	public void timetableShowsTheClassCourses() {
		String screen = open("课程表", ScheduleActivity.class);
		assertTrue(screen, screen.contains("语文") && screen.contains("王芳"));
	}

	@Test
	public void scoresShowTheYearsExams() {
		String screen = open("成绩查询", CheckExamActivity.class);
		assertTrue(screen, screen.contains("李小明同学") && screen.contains("第一单元测验") && screen.contains("92.0"));
	}

	@Test
	public void intoSchoolShowsTheSchoolIntroduction() {
		String screen = open("走进校园", IntoSchoolActivity.class);
		assertTrue(screen, screen.contains("银川市实验小学") && screen.contains("创建于1956年"));
	}

	@Test
	public void scannedLinkOpensInTheWebView() {
		Users.tap(frame, "扫一扫");
		// The scan module's QrManager.startScan shows an AlertDialog holding one EditText, and the
		// latest dialog is taken to be that one.
		AlertDialog scanner = (AlertDialog) ShadowDialog.getLatestDialog();
		String link = "http://127.0.0.1:" + Integer.getInteger("standin.appPort", 18080) + "/info/index.htm";
		field(scanner.getWindow().getDecorView()).setText(link);
		// The positive button passes the trimmed text to onScanSuccess; an empty field would pass
		// nothing and no screen would follow.
		scanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity web = Screens.follow(Screens.WAIT_MS);
		assertEquals(WebViewActivity.class, web.getClass());
		assertEquals(link, web.getIntent().getStringExtra("webUrl"));
	}

	@Test
	public void recipeShowsThisWeeksMeals() {
		// Built straight from its class rather than tapped from the grid; setup() creates, starts
		// and resumes it before the test idles for a second.
		Activity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
		Screens.idle(1000);
		String screen = Screens.describe(recipe);
		assertTrue(screen, screen.contains("每周食谱") && screen.contains("番茄炒蛋、米饭"));
	}

	@Test
	public void schoolNewsOpensAnArticle() {
		Activity news = Robolectric.buildActivity(EduNewsActivity.class).setup().get();
		Screens.idle(1000);
		// Users.tap finds the headline among the list adapter's items, including items scrolled
		// out of view, and clicks it.
		Users.tap(news, "我区启动中小学读书月活动");
		Activity article = Screens.follow(Screens.WAIT_MS);
		assertEquals(NewsContentActivity.class, article.getClass());
		assertTrue(Screens.describe(article), Screens.describe(article).contains("我区启动中小学读书月活动"));
	}

	/** Taps the home-grid module, checks the screen it opens is of type, and returns that screen's text once loaded. */
	private String open(String module, Class<? extends Activity> type) {
		Users.tap(frame, module);
		// Whatever activity starts next must be of the expected type, or the assertion fails
		// before any text is read.
		Activity screen = Screens.follow(Screens.WAIT_MS);
		assertEquals(type, screen.getClass());
		// One second of idle before reading, for whatever the screen fetches after it opens.
		Screens.idle(1000);
		return Screens.describe(screen);
	}

	/**
	 * Searches depth-first for the first EditText in child order and returns null when the tree
	 * has none. The loop condition re-checks ViewGroup on every pass, so a plain View skips the
	 * loop.
	 */
	private static EditText field(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
