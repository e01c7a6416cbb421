/*
 * Drives the video screens under Robolectric with a simulated device. Before each test the memory
 * cache is cleared, the servers start, and user accp1000000000000000000000000000 gets orderState
 * 1. The permissions are granted, the video folder is emptied, external storage is mounted, and
 * one back camera with a high-quality camcorder profile is registered; the servers stop after each
 * test. The main test passes activities along by hand: the intent the circle starts builds the
 * recorder, and the recorder's result is fed back to the circle. The player's URL is then
 * downloaded and compared with the bytes written as the recording, while the other tests each
 * check one screen on its own.
 */
package net.quatenex.szxy.nx.android.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.ClassCircleActivity;
import net.quatenex.szxy.nx.android.activity.classShare.ClassCircleVideoEditActivity;
import net.quatenex.szxy.nx.android.activity.tools.RecorderVideoActivity;
import net.quatenex.szxy.nx.android.activity.video.FullScreenActivity;
import net.quatenex.szxy.nx.android.activity.video.VideoRecorderActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.Screens;
import standin.Servers;

/**
 * Video: a teacher records a short video and posts it to the class circle, a parent of the class plays it; the full
 * screen player downloads a video from the app server before it plays; the recorder screen returns its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoTest {
	/**
	 * Written into the recorder's output file as the recording. The last check of the main test
	 * downloads the posted video and expects exactly these bytes.
	 */
	private static final byte[] RECORDED = "ftyp-mp42 recorded on the stand-in camera".getBytes();
	private Servers servers;

	@Before
	public void startServers() {
		CacheUtils.clearObjectMemoryCache();
		servers = Servers.start();
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		// Granted on the shadow application, so the app's permission checks pass without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// The device: an SD card (its video folder empty: Constants keeps one path for the whole run) and one back camera.
		FileUtils.deleteQuietly(new File(Constants.VIDEO_PATH));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Index 0 here and camera id 0 in the profile below must match, so the profile is found
		// for this camera.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void videoPostReachesParentCircleAndPlays() throws Exception {
		Activity circle = openCircle("wangfang");
		// rightBtn opens the post menu, and its 小视频 entry starts the recorder.
		circle.findViewById(R.id.rightBtn).performClick();
		Screens.idle(300);
		Screens.click(circle, "小视频");
		// nextStarted yields the started intent, not an activity. The recorder is built from that
		// intent so its result can be returned against the same intent below.
		Intent recordIntent = Screens.nextStarted(Screens.WAIT_MS);
		Activity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, recordIntent).setup().get();
		SurfaceView surface = recorder.findViewById(R.id.surfaceview);
		// The fake surface holder never calls its callbacks itself, so surfaceCreated is sent by
		// hand, as a real surface would send it on appearing.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		recorder.findViewById(R.id.beginAndPause).performClick();
		Screens.idle(1000);
		// What the camera wrote into the recorder's output file.
		File[] videos = new File(Constants.VIDEO_PATH).listFiles();
		// The folder was emptied in setup, so exactly one file means recording started and created
		// its output.
		assertEquals(Screens.describe(recorder), 1, videos.length);
		try (FileOutputStream out = new FileOutputStream(videos[0])) {
			out.write(RECORDED);
		}
		// The second click stops recording; send then finishes the recorder with its result
		// intent.
		recorder.findViewById(R.id.beginAndPause).performClick();
		recorder.findViewById(R.id.send).performClick();
		assertTrue(recorder.isFinishing());
		// Activities built separately are not linked for results, so the recorder's result goes to
		// the circle by hand, with the intent the recorder was started with.
		shadowOf(circle).receiveResult(recordIntent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

		// The circle answers that result by starting the edit screen checked here.
		Activity edit = Screens.follow(Screens.WAIT_MS);
		assertEquals(ClassCircleVideoEditActivity.class, edit.getClass());
		((EditText) edit.findViewById(R.id.shareContentText)).setText("运动会接力赛");
		edit.findViewById(R.id.rightBtn).performClick();
		assertEquals(ClassCircleActivity.class, Screens.follow(Screens.WAIT_MS).getClass());

		// The parent's circle fills in after it opens, so waitFor polls until the new post's text
		// appears before the author's name is checked.
		Activity parentCircle = waitFor(openCircle("lijun"), "运动会接力赛");
		assertTrue(Screens.describe(parentCircle), Screens.describe(parentCircle).contains("王芳"));
		parentCircle.findViewById(R.id.singleImage).performClick();
		Activity player = Screens.follow(Screens.WAIT_MS);
		// The player receives its address in the extra named vedio.url, spelled as the app spells
		// it.
		String url = player.getIntent().getStringExtra("vedio.url");
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(url, video.getVideoURIString());
		// The video view must both point at that address and have been started.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// A real HTTP read of the same address; equal bytes show that the file went up and came
		// back unchanged.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(RECORDED, IOUtils.toByteArray(in));
		}
	}

	@Test
	public void fullScreenPlayerDownloadsThenPlays() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
				.putExtra("videoPath", "http://127.0.0.1:" + System.getProperty("standin.appPort", "18080") + "/video/class-day.mp4");
		// windowFocusChanged(true) also delivers window focus, which setup() alone does not.
		FullScreenActivity player = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().windowFocusChanged(true).get();
		// The download is expected under VIDEO_PATH with the URL's file name appended directly, so
		// VIDEO_PATH must end in a separator.
		File saved = new File(Constants.VIDEO_PATH + "class-day.mp4");
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		// Polls every 200 ms, for up to Screens.WAIT_MS, until playback has started.
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; video.getCurrentVideoState() != ShadowVideoView.START
				&& System.currentTimeMillis() < end;) {
			Screens.idle(200);
		}
		// Playback uses the saved local file, not the URL, so the download must have finished
		// first.
		assertEquals(saved.getPath(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The saved file must match these fixed bytes exactly.
		assertArrayEquals(Base64.getDecoder().decode("AAAAGGZ0eXBtcDQyAAAAAG1wNDJpc29tAAAACGZyZWU="),
				FileUtils.readFileToByteArray(saved));
	}

	@Test
	public void recorderKeepsOnlyPressesOfTwoSeconds() {
		Activity recorder = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
		SurfaceView surface = recorder.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		View button = recorder.findViewById(R.id.beginRecord);
		// A 300 ms press is too short: the recorder shows the message checked below instead of
		// finishing.
		press(button, 300);
		assertTrue(Screens.describe(recorder), Screens.describe(recorder).contains("手指不要放开"));
		Screens.idle(1000);
		// A 2300 ms press is longer than the two seconds in the test's name, so the recorder
		// finishes with a result.
		press(button, 2300);
		assertTrue(recorder.isFinishing());
		Intent result = shadowOf(recorder).getResultIntent();
		File file = new File(result.getStringExtra(VideoRecorderActivity.FILE_PATH));
		assertTrue(file.exists());
		// The file is named after the returned video id; an id of abc gives abc.mp4.
		assertEquals(file.getName(), result.getStringExtra(VideoRecorderActivity.VIDEO_ID) + ".mp4");
	}

	@Test
	public void tooLongVideoIsRefused() {
		// A length of 11 is one over the ten seconds named in the refusal toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassCircleVideoEditActivity.class)
				.putExtra("videoId", "v1").putExtra("filePath", Constants.VIDEO_PATH + "v1.mp4").putExtra("videoLength", 11);
		Activity edit = Robolectric.buildActivity(ClassCircleVideoEditActivity.class, intent).setup().get();
		edit.findViewById(R.id.rightBtn).performClick();
		assertEquals("亲，视频长度不能超过10秒钟，请重新输入哦", ShadowToast.getTextOfLatestToast());
		// Nothing may reach the server: the shares array read through servers.im.circle() stays
		// empty.
		assertTrue(servers.im.circle().getJSONArray("shares").isEmpty());
	}

	@Test
	public void playerWithoutUrlCloses() {
		// Started with no extras, so there is no video address.
		Activity player = Robolectric.buildActivity(VideoActivity.class).setup().get();
		assertEquals("视频地址为空", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	/** Holds a finger on the view for about ms. */
	private static void press(View view, long ms) {
		// Down at time 0 and up at time ms, on the same point. The idle between the two events
		// runs the main looper, so any timer the press starts can fire.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Screens.idle(ms);
		view.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.idle(100);
	}

	/**
	 * Logs in as username, taps the 圈子 module on the home screen, and returns the activity that
	 * starts next.
	 */
	private static Activity openCircle(String username) {
		Activity frame = Screens.login(username);
		Screens.tap(frame, "圈子");
		return Screens.follow(Screens.WAIT_MS);
	}

	/**
	 * Polls the screen text every 200 ms for up to Screens.WAIT_MS. It returns the screen whether
	 * or not the text appeared, so the caller must still check it.
	 */
	private static Activity waitFor(Activity screen, String text) {
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; !Screens.describe(screen).contains(text)
				&& System.currentTimeMillis() < end;) {
			Screens.idle(200);
		}
		return screen;
	}
}
