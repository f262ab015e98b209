/*
 * Robolectric tests of the SDK ad's detail page and its forced sign task, run as the preset user.
 * Setup starts the backend server, stores the user, launches MainActivity, installs the sign
 * task's package and marks it as the app in front. signDialog opens the notes ad from Earn's grid,
 * taps download and returns the sign dialog. The tests advance the main looper past the two-minute
 * play time, then check the appSignIsSuccess flag, the toasts and the server's points.
 */
package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.fragment.EarnFragmentTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The SDK ad's detail page and its forced sign, as the preset user; the app's clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.fenvomex.studentsearn")
public class ApplicationDetailActivityTest {
	private BackendServer server;
	private ActivityController<MainActivity> main;
	private GridView grid;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		Backend.presetUser();
		// The same preferences file the app uses, read directly to watch the sign flag.
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		grid = EarnFragmentTest.earnGrid(main.get());
		PackageInfo tianqi = new PackageInfo(); // the preset user's forced sign task 快看天气, installed and in front
		tianqi.packageName = "com.example.tianqi";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tianqi);
		EarnFragmentTest.onTop("com.example.tianqi");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the grid's first SDK ad, taps its button and returns the sign dialog that comes up. */
	private Dialog signDialog() throws Exception {
		// The ad is found by package name rather than a fixed index, so the grid's order does not
		// matter.
		int at = EarnFragmentTest.position(grid, "example.standin.notes");
		grid.performItemClick(grid.getChildAt(at), at, at);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ApplicationDetailActivity.class.getName(), intent.getComponent().getClassName());
		ApplicationDetailActivity detail = Robolectric.buildActivity(ApplicationDetailActivity.class, intent).setup().get();
		assertEquals("随手记事", ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
		// The previous dialog is kept so the wait ends only on a new dialog that is showing, since
		// it comes up some time after the tap.
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.tv_downLoad).performClick();
		assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("快看天气签到提醒", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		return dialog;
	}

	@Test
	public void forcedSignTaskIsSignedAfterTwoMinutesInFront() throws Exception {
		// Points are read from the server first, so the check is relative: one sign adds 5000.
		long points = server.points("10001");
		signDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(ShadowToast.showedToast("试玩两分钟即完成签到！"));
		assertTrue(Looping.until(() -> pref.getInt("appSignIsSuccess", 0) == 1, 10000)); // in front, not yet 2 minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(Looping.until(() -> ShadowToast.showedToast("恭喜您，签到成功！"), 15000));
		// 2 marks a successful sign, and the server credited exactly 5000 points.
		assertEquals(2, pref.getInt("appSignIsSuccess", 0));
		assertEquals(points + 5000, server.points("10001"));
		main.pause().resume(); // back on Earn: it reloads its sign tasks and clears the flag
		assertEquals(0, pref.getInt("appSignIsSuccess", 0));
	}

	@Test
	public void secondSignTheSameDayIsRefused() throws Exception {
		long points = server.points("10001");
		Dialog first = signDialog(), second = signDialog(); // two detail pages, both before the sign
		first.findViewById(R.id.btn_ok).performClick();
		// Three minutes covers the play time; the second sign on the same day is refused, the flag
		// becomes -1, and the points rise only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(Looping.until(() -> ShadowToast.showedToast("恭喜您，签到成功！"), 15000));
		second.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(Looping.until(() -> ShadowToast.showedToast("今天已经签到过了"), 15000));
		assertEquals(-1, pref.getInt("appSignIsSuccess", 0));
		assertEquals(points + 5000, server.points("10001"));
		// Returning to Earn after the refusal ends with the sign-failed toast.
		main.pause().resume();
		assertEquals("签到失败，还没到签到时间！", ShadowToast.getTextOfLatestToast());
	}
}
