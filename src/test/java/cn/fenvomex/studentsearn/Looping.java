package cn.fenvomex.studentsearn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the app's tests: the main looper, where loopj and the image loader answer, and the stand-in's preset user. */
public final class Looping {

	/** Runs the main looper until done holds or millis pass; tells whether done held. */
	public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // lets animations run too
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(10);
		}
	}

	/** Stores the backend stand-in's preset user (stubs/server/standin/backend.json) as the app's own. */
	public static void presetUser(Context context) {
		context.getSharedPreferences("studentsearn", Context.MODE_PRIVATE).edit()
				.putString("appid", "10001").putString("code", "7d0c1a9e4b3f4a55a1c2d3e4f5a6b7c8").commit();
	}
}
