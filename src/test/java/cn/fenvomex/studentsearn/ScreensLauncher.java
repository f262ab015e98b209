package cn.fenvomex.studentsearn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/**
 * Not a test: starts the backend and ad-server stand-ins, then the app, and saves each main tab as
 * target/screens/<tab>.png (and the Earn tab's share list as share.png).
 * mvn -B test -Dtest=ScreensLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensLauncher {

	@Test
	public void saveScreens() throws Exception {
		BackendServer server = BackendServer.start();
		Backend.presetUser(); // the stand-in's user who has points and history
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		Looping.until(() -> false, 5000);
		activity.findViewById(R.id.iv_guide_home).performClick(); // the first-start guide overlay
		String[] names = { "home", "earn", "share", "exchange", "me" };
		int[] tabs = { R.id.tv_tab_home, R.id.tv_tab_earn, R.id.tv_share_task, R.id.tv_tab_exchange, R.id.tv_tab_me };
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			Looping.until(() -> false, 3000);
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, names[i] + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		server.stop();
	}
}
