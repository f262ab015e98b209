package cn.fenvomex.studentsearn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the app's tests: the main looper, where loopj and the image loader answer. */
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
}
