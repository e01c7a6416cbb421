/*
 * The start command: starts the stand-in servers and runs the app under Robolectric from the launcher (AppApplication,
 * Main, WelcomeActivity on a first run) to the main frame, printing each screen reached. Not a *Test: run it with
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dazzle.bigappleui.viewpage.ViewPage;

import net.quatenex.szxy.nx.android.Main;
import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.app.AppServer;
import standin.app.ChatPaths;
import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer appServer = new AppServer();
		ImServer imServer = new ImServer();
		appServer.useIm(imServer);
		ChatPaths.join(appServer, imServer);
		appServer.start();
		imServer.start();
		try {
			// The user allows what the app asks for (storage, phone state).
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE);
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), Main.class);
			Activity screen = Robolectric.buildActivity(Main.class, launcher).setup().get();
			Screens.idle(500);
			System.out.println(Screens.describe(screen));

			screen = Screens.follow(Screens.WAIT_MS);
			System.out.println(Screens.describe(screen));
			if (screen instanceof WelcomeActivity) {
				// Swipe through the intro pages, then tap the last page's button.
				ViewPage pages = (ViewPage) screen.findViewById(R.id.viewPage);
				for (int i = 0; i < pages.getChildCount(); i++) {
					pages.setToScreen(i);
					Screens.idle(100);
					System.out.println("  page " + (i + 1) + " of " + pages.getChildCount());
				}
				((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).findViewById(R.id.jumpText).performClick();
				screen = Screens.follow(Screens.WAIT_MS);
				System.out.println(Screens.describe(screen));
			}
			assertEquals(FrameMainActivity.class, screen.getClass());
			// The first start's safety notice: agree.
			if (Screens.click(screen, "同意并继续")) {
				Screens.idle(1000);
				System.out.println(Screens.describe(screen));
			}
			System.out.println("stand-in app server was asked: " + appServer.requests());
		} finally {
			imServer.stop();
			appServer.stop();
		}
	}
}
