/*
 * Runs the activities feature from the home grid. The teacher opens the activity list and the
 * activity's web page. The bridge methods that the page's buttons would call are invoked directly,
 * first to open the upload form and later the edit form. Each form picks a category and a picture,
 * uploads the image, and then submits the entry. The app server's stored entry supplies the id,
 * group, file location and image count that the edit form needs.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.action.ActionListActivity;
import net.quatenex.szxy.nx.android.activity.action.ActionUploadActivity;
import net.quatenex.szxy.nx.android.activity.action.EpEditUploadActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import standin.Screens;
import standin.WithServers;
import standin.app.ServicePaths;

/** Activities: the list from the grid, the act's page, an entry uploaded with a picture, then edited. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivityTest extends WithServers {
	/**
	 * The teacher's account id, as the page would pass it through the bridge for both upload and
	 * edit.
	 */
	private static final String TEACHER = "acct1000000000000000000000000000";

	@Test
	public void entryUploadedThenEdited() throws Exception {
		Users.tap(Screens.login("wangfang"), "活动");
		Activity list = Screens.follow(Screens.WAIT_MS);
		assertEquals(ActionListActivity.class, list.getClass());
		Screens.idle(1000);
		Users.tap(list, "环保小卫士绘画比赛");
		WebViewActivity page = (WebViewActivity) Screens.follow(Screens.WAIT_MS);
		// What the page's button does through the JS bridge.
		page.gotoEpUploadActivity(TEACHER, "");
		Activity upload = Screens.follow(Screens.WAIT_MS);
		assertEquals(ActionUploadActivity.class, upload.getClass());

		// The category chooser opens on the layout's click and needs the idle before its options
		// can be tapped.
		upload.findViewById(R.id.typeLayout).performClick();
		Screens.idle(300);
		Users.tap(upload, "绘画类");
		choosePicture(upload);
		// The image is uploaded on its own first; the entry is submitted only after the success
		// toast.
		upload.findViewById(R.id.uploadImageBtn).performClick();
		Screens.idle(1500);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.uploadBtn).performClick();
		Screens.idle(1500);
		// This is the first entry on the fresh server, so its number is 1.
		assertTrue(Screens.describe(upload), Screens.describe(upload).contains("作品已上传，作品编号为1"));
		Screens.click(upload, "确定");
		// Confirming the result dialog opens the "my entries" web page.
		WebViewActivity mine = (WebViewActivity) Screens.follow(Screens.WAIT_MS);
		assertTrue(mine.getIntent().getStringExtra("webUrl").contains("/app/myEntryList.htm"));

		// What the entry's edit button on "my entries" does through the JS bridge.
		JSONObject entry = ServicePaths.epEntries(servers.app).get(0);
		// The files address uses the app server's port from the standin.appPort property, or 18080
		// when the property is unset.
		String files = "http://127.0.0.1:" + Integer.getInteger("standin.appPort", 18080) + "/files/ep/" + entry.getString("uuid");
		mine.gotoEditEpUploadActivity(entry.getString("uuid"), entry.getString("groupType"), files, entry.getString("imgNum"), TEACHER);
		Screens.idle(1000);
		Activity edit = Screens.follow(Screens.WAIT_MS);
		assertEquals(EpEditUploadActivity.class, edit.getClass());
		edit.findViewById(R.id.typeLayout).performClick();
		Screens.idle(300);
		Users.tap(edit, "书法类");
		choosePicture(edit);
		edit.findViewById(R.id.uploadImageBtn).performClick();
		// This edit form asks for confirmation after the image upload.
		Screens.click(edit, "确定");
		Screens.idle(1500);
		edit.findViewById(R.id.uploadBtn).performClick();
		Screens.idle(1500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The record fetched before the edit is checked after it; groupType "1" is expected once
		// 书法类 has been chosen.
		assertEquals("1", entry.getString("groupType"));
	}

	/** A picture on the phone, chosen in the album picker that the screen opens. */
	private static void choosePicture(Activity screen) throws Exception {
		// The file name is fixed, so the edit step overwrites the picture written for the upload
		// step.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		item.imagePath = file.getPath();
		android.view.ViewGroup grid = (android.view.ViewGroup) screen.findViewById(R.id.albumDisplayView);
		grid.getChildAt(0).findViewById(R.id.album_item_photo).performClick();
		Screens.click(screen, "从手机相册选择");
		// Only the picker's intent is captured, so that a result can be delivered for it.
		Intent picker = Screens.nextStarted(Screens.WAIT_MS);
		// The selection is set before the result, so the screen finds it when the result arrives.
		AlbumConfig.setSelList(Collections.singletonList(item));
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
		Screens.idle(300);
	}
}
