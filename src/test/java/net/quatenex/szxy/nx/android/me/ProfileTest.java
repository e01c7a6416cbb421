/*
 * Covers the profile screen reached from the Me tab. One test edits sex through the chooser, then
 * reopens the page after clearing caches, so the value shown must come back from the server. One
 * test walks the head-icon path, answering the album pick and the crop requests by hand and
 * writing a real JPEG at each step. One test checks that the name, password and phone rows start
 * their screens and that the bind row ends without a request. Two private helpers find a
 * started-for-result intent by its action and write a JPEG file.
 */
package net.quatenex.szxy.nx.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import net.quatenex.szxy.nx.android.activity.meset.ProfileActivity;
import net.quatenex.szxy.nx.android.activity.pay.ChangePayPhoneActivity;
import net.quatenex.szxy.nx.android.activity.user.ModifyPswActivity;
import net.quatenex.szxy.nx.android.activity.user.NameChangeActivity;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** The profile page from the Me tab: shown from the server, edited, head icon uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1600dp")
public class ProfileTest extends WithServers {

	@Test
	public void editSexAndReadItBack() {
		Activity frame = MeLogin.meTab(MeLogin.PARENT);
		MeLogin.tapRow(frame, "个人信息");
		Activity profile = Screens.follow(Screens.WAIT_MS);
		assertEquals(ProfileActivity.class, profile.getClass());
		// Waits for the profile fetch so the rows hold server values before they are tapped.
		Screens.idle(1000);
		MeLogin.tapRow(profile, "性别：");
		// Choosing 女 is stored as 2 on the server, as the assertion below on the server record
		// shows.
		Screens.click(profile, "女");
		Screens.idle(1000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, servers.app.user(MeLogin.PARENT).getIntValue("sex"));

		// Read back in a new process (no cached account): the page asks the server again.
		CacheUtils.clearAll();
		MeLogin.tapRow(frame, "个人信息");
		Activity again = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		String screen = Screens.describe(again);
		// In the dump the value's TextView sits on the line after its label, so the label and the
		// value are matched together.
		assertTrue(screen, screen.contains("性别：\n  TextView: 女") && screen.contains("lijun"));
	}

	@Test
	public void headIconFromAlbumIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity frame = MeLogin.meTab(MeLogin.TEACHER);
		MeLogin.tapRow(frame, "个人信息");
		Activity profile = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		MeLogin.tapRow(profile, "头像：");
		Screens.click(profile, "从手机相册选择");
		// Intents started for a result during login come before the pick, so the pick is looked up
		// by its action.
		Intent pick = started(profile, Intent.ACTION_PICK);
		File photo = File.createTempFile("photo", ".jpg");
		writeJpeg(photo);
		// Returns the temp file as the album choice, as a file URI in the result data.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The system crop writes its square picture where the page asks.
		Intent crop = started(profile, "com.android.camera.action.CROP");
		// The crop's output file must hold image data before the result is returned, because that
		// file is what the page uploads.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload takes longer than the other requests, hence the longer idle.
		Screens.idle(1500);
		assertEquals("头像已上传", ShadowToast.getTextOfLatestToast());
		// The stored head-icon path is built from the account id; {base} is compared as it stands
		// in the server record.
		assertEquals("{base}/files/head/" + MeLogin.TEACHER + ".jpg", servers.app.user(MeLogin.TEACHER).getString("headIcon"));
	}

	@Test
	public void linksOpenTheirPagesAndWeChatBindFindsNoWeChat() {
		MeLogin.tapRow(MeLogin.meTab(MeLogin.PARENT), "个人信息");
		Activity profile = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		MeLogin.tapRow(profile, "姓名：");
		// Comparing component class names checks which screen the row starts without running that
		// screen.
		assertEquals(NameChangeActivity.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());
		Screens.click(profile, "修改密码");
		assertEquals(ModifyPswActivity.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());
		MeLogin.tapRow(profile, "手机号码：");
		Intent phone = Screens.nextStarted(1000);
		assertEquals(ChangePayPhoneActivity.class.getName(), phone.getComponent().getClassName());
		// The phone row hands the account's phone number to the change screen as the "phone"
		// extra.
		assertEquals("13895000002", phone.getStringExtra("phone"));

		// WeChat: the SDK finds no WeChat app, so nothing is bound.
		MeLogin.tapRow(profile, "微信绑定");
		// click returns whether a 确定 button was found, so a missing confirm dialog fails here.
		assertTrue(Screens.click(profile, "确定"));
		Screens.idle(500);
		assertFalse(servers.app.requests().contains("/api/bindWx.htm"));
		// The login info stored locally must also remain unbound, not only the server side.
		assertFalse(ApplicationConfigHelper.getLastLoginedUserInfo(profile).isHasBindWx());
	}

	/** The page's last request for a result with that action (the permission requests of the login come first). */
	private static Intent started(Activity activity, String action) {
		// Takes entries off the queue of activities started for a result and skips any with
		// another action; the skipped entries are consumed, so a later lookup cannot see them.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			if (action.equals(next.intent.getAction())) {
				return next.intent;
			}
		}
		throw new AssertionError("not started: " + action);
	}

	private static void writeJpeg(File file) throws Exception {
		// The crop output path may point into a directory that does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 300 by 300 bitmap is compressed to JPEG at quality 90; the same helper supplies both
		// the album photo and the crop output.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
