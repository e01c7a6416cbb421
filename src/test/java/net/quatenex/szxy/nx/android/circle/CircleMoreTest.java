/*
 * Covers three circle features against fresh servers per test, with orderState 1 set on a parent
 * account. A Robolectric shadow of MediaRecorder writes fixed bytes into the recorder's output
 * file on stop. The voice test can then compare the uploaded sound file with those bytes byte for
 * byte. The link test calls the interaction page's shareToCircle directly, as its script would.
 * The album test logs in a teacher of two classes, who first gets a class list to choose from.
 */
package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4Interaction;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import standin.Screens;
import standin.Servers;

/** The class circle's voice post and link share from the interaction tab; the class album of a teacher of two classes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = CircleMoreTest.Microphone.class)
public class CircleMoreTest {
	/**
	 * The exact bytes the shadow recorder leaves behind; the voice test expects the server's
	 * stored sound file to equal them.
	 */
	private static final byte[] RECORDED = "#!AMR recorded on the stand-in microphone".getBytes();
	private Servers servers;

	/** The device's microphone: what it heard is in the recorder's output file once recording stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// The normal shadow stop runs first; then RECORDED goes to the path the app set as
			// output, so the app finds a recording there to upload.
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(RECORDED);
			} catch (IOException e) {
				// stop cannot throw a checked exception, so a write failure is rethrown unchecked
				// and fails the test.
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void startServers() {
		CacheUtils.clearObjectMemoryCache();
		servers = Servers.start();
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void voicePostReachesParentCircle() {
		// The recording needs the audio permission and mounted external storage to write to. Every
		// media source reports 3000 ms, which the edit screen shows as 3", whatever the hold time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity circle = Circle.open(Circle.login("wangfang"), "圈子");
		circle.findViewById(R.id.rightBtn).performClick();
		Screens.idle(300);
		Screens.click(circle, "文字语音");
		Activity edit = Screens.follow(Screens.WAIT_MS);
		edit.findViewById(R.id.addVoiceLayout).performClick();
		View press = ShadowDialog.getLatestDialog().findViewById(R.id.pressVoiceBtn);
		// Press and release on the voice button 1500 ms apart, with the looper run in between, as
		// a user holding the button would.
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Screens.idle(1500);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		// 3" comes from the 3000 ms duration given above.
		assertTrue(Screens.describe(edit), Screens.describe(edit).contains("3\""));
		edit.findViewById(R.id.rightBtn).performClick();
		Screens.follow(Screens.WAIT_MS);

		Activity parentCircle = Circle.waitFor(Circle.open(Circle.login("lijun"), "圈子"), "3\"");
		assertTrue(Screens.describe(parentCircle), Screens.describe(parentCircle).contains("王芳"));
		// The first share's "sounds" value names the uploaded file; circleFile gives back the
		// bytes the server stored under that name.
		assertArrayEquals(RECORDED, servers.im.circleFile(servers.im.circle().getJSONArray("shares").getJSONObject(0).getString("sounds")));
	}

	@Test
	public void linkSharedFromInteractionTabShowsInCircle() throws Exception {
		Activity frame = Circle.login("wangfang");
		Screens.click(frame, "互动");
		Screens.idle(1000);
		// The interaction tab's fragment is found by its tag "1" after clicking "互动" and idling
		// for it to attach.
		Fragment4Interaction page = (Fragment4Interaction) ((FragmentActivity) frame).getSupportFragmentManager().findFragmentByTag("1");
		// What the page's script calls: eduapp.shareToCircle(url, title, text), each URL-encoded.
		page.shareToCircle(URLEncoder.encode("http://127.0.0.1/info/study.htm", "UTF-8"), URLEncoder.encode("同步课堂", "UTF-8"),
				URLEncoder.encode("推荐大家看看", "UTF-8"));
		Screens.idle(1500);

		Activity parentCircle = Circle.waitFor(Circle.open(Circle.login("lijun"), "圈子"), "同步课堂");
		String screen = Screens.describe(parentCircle);
		assertTrue(screen, screen.contains("王芳") && screen.contains("同步课堂") && screen.contains("推荐大家看看"));
	}

	@Test
	public void teacherOfTwoClassesSwitchesAlbum() {
		// A teacher of two classes opening the class album first gets ChangeClassListActivity,
		// listing both classes.
		Activity classes = Circle.waitFor(Circle.open(Circle.login("liuyang"), "班级相册"), "一年级(2)班");
		assertEquals(ChangeClassListActivity.class, classes.getClass());
		assertTrue(Screens.describe(classes), Screens.describe(classes).contains("一年级(1)班"));
		Screens.tap(classes, "一年级(2)班");
		// The album of the tapped class is followed and polled until the seeded photo's poster
		// shows.
		Activity album = Circle.waitFor(Screens.follow(Screens.WAIT_MS), "赵敏");
		// Class 2's album: the photo a parent of that class put there (seed), under the class's name.
		String screen = Screens.describe(album);
		assertTrue(screen, screen.contains("一年级(2)班") && screen.contains("赵敏"));
	}
}
