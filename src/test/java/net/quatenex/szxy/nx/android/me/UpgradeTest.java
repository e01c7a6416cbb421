/*
 * Checks the upgrade path in two halves. Each test starts its own servers, which are stopped
 * afterwards, with a latest version of 9.9 (code 99) seeded on the app server. The first test
 * builds Main and expects it to move on to the welcome screen with no download dialog and no
 * update-check request. The second test fetches the check answer itself and feeds its fields to
 * Main's private upgradeApplication by reflection. It then presses the dialog's OK button, runs
 * the UpdateService that was started, and waits for the installer intent and a downloaded file
 * that begins with the zip signature.
 */
package net.quatenex.szxy.nx.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import net.quatenex.szxy.nx.android.Main;
import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.WelcomeActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.service.UpdateService;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.view.DownloadApkDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Screens;
import standin.Servers;

/**
 * The upgrade path. Edition test1 has no check address (ApplicationConfigHelper.getUpGradeCheckUrl), so Main's start
 * offers nothing; the download half runs from the dialog Main opens for a check answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpgradeTest {
	/**
	 * Set up here rather than through WithServers so that the latest version is seeded before each
	 * test.
	 */
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
		// Seeds version code 99 and name 9.9; the middle argument 1 is passed as it stands.
		servers.app.setLatestVersion(99, 1, "9.9");
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void mainOffersNoUpgradeInEditionTest1() {
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(WelcomeActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadApkDialog);
		// The request log shows that the check address was never fetched, not just that no dialog
		// appeared.
		assertFalse(servers.app.requests().contains("/m/szxy-update-nx.html"));
	}

	/** Main's dialog for the stand-in's check answer (the fields Main reads); its button starts the download. */
	@Test
	public void upgradeFromMainsDialogDownloadsTheApk() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String base = ApplicationConfigHelper.getMpwebUrl();
		Properties answer = new Properties();
		// The answer is parsed as properties text, so its keys must match the property names read
		// below.
		answer.load(new StringReader(HttpUtils.requestURLGet(base + "/m/szxy-update-nx.html", 5000, 5000)));
		// upgradeApplication is private, so it is called by reflection with typed parameters in
		// its signature's order: name, code, download URL, update text, update time.
		ReflectionHelpers.callInstanceMethod(main, "upgradeApplication", from(String.class, answer.getProperty("versionName")),
				from(int.class, Integer.parseInt(answer.getProperty("versionCode"))),
				from(String.class, answer.getProperty("downloadUrl")), from(String.class, answer.getProperty("updateText")),
				from(String.class, answer.getProperty("updateTime")));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadApkDialog);
		// The dialog shows the version name from the answer, here 9.9.
		assertEquals("最新版本：9.9", ((TextView) dialog.findViewById(R.id.versionText)).getText().toString());
		dialog.findViewById(R.id.btnOK).performClick();

		// The OK button only records the service intent; the test builds the service from that
		// intent and calls startCommand itself.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The service writes UPDATE_APK_PATH + APK_NAME, then opens the installer on it.
		Intent install = null;
		// Polls up to 100 times with 100 ms idles, about ten seconds, and keeps the first
		// ACTION_VIEW activity; any other started activity is consumed and skipped.
		for (int i = 0; i < 100 && install == null; i++) {
			Screens.idle(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(Constants.UPDATE_APK_PATH + Constants.APK_NAME).toPath());
		// An APK is a zip archive, so a real download begins with the bytes 'P' and 'K'.
		assertTrue(apk.length > 4 && apk[0] == 'P' && apk[1] == 'K');
	}
}
