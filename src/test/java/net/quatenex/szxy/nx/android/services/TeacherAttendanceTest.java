/*
 * Logs in as wangfang, builds the teacher attendance screen directly, chooses the first class from
 * its class popup, and checks that the class name, a swipe period and a status appear in the
 * screen text. The popup is a separate window, so it is reached through the framework's window
 * list rather than through the activity.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.clazz.TeaAttendanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The class teacher's attendance counts of the day, by swipe period, from the students' swipes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TeacherAttendanceTest extends WithServers {

	@Test
	public void classCountsOfTheDay() throws Exception {
		Screens.login("wangfang");
		Activity attendance = Robolectric.buildActivity(TeaAttendanceActivity.class).setup().get();
		Screens.idle(1000);
		attendance.findViewById(R.id.classSelect).performClick();
		// The class popup: the newest window on screen.
		Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		// WindowManagerGlobal is a hidden framework class, reached by reflection. Its private
		// mViews list holds the root view of every added window in the order the windows were
		// added, so the last entry is the popup just opened.
		java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<?> roots = (List<?>) views.get(windows);
		// If the click opened no window, the last root is the activity's own, and this lookup
		// searches the wrong window.
		ListView list = (ListView) ((View) roots.get(roots.size() - 1)).findViewById(R.id.listView);
		// Clicks the first class at position 0, with a view the adapter builds fresh and an id of
		// 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Screens.idle(1500);
		String screen = Screens.describe(attendance);
		assertTrue(screen, screen.contains("一年级(1)班") && screen.contains("上午进校") && screen.contains("正常"));
	}
}
