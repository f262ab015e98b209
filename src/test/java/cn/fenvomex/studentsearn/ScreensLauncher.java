package cn.fenvomex.studentsearn;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
 * target/screens/<tab>.png.
 * mvn -B test -Dtest=ScreensLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensLauncher {

	@Test
	public void saveScreens() throws Exception {
		BackendServer server = BackendServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		settle(5000);
		activity.findViewById(R.id.iv_guide_home).performClick(); // the first-start guide overlay
		String[] names = { "home", "earn", "exchange", "me" };
		int[] tabs = { R.id.tv_tab_home, R.id.tv_tab_earn, R.id.tv_tab_exchange, R.id.tv_tab_me };
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			settle(3000);
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, names[i] + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		server.stop();
	}

	/** Runs the main looper for a while, so the HTTP and image callbacks arrive. */
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
