/*
 * Starts MainActivity against a BackendServer that is started and stopped around each test. It
 * checks what login stores in the app's preferences, the balance card's text, and whether the
 * new-task dialog appears. start treats the stored invitation code as the sign that login
 * finished. The balance and dialog checks are polled through Looping.until. The last test stops
 * the server and destroys the activity while requests are still pending, to check that the late
 * failures do not crash.
 */
package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** The start's login and the home screen's balance card and new-task dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
	private BackendServer server;
	/**
	 * This is the file the app writes at login, obtained through Backend.pref.
	 */
	private final SharedPreferences pref = Backend.pref();

	@Before
	public void setUp() {
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// invitCode marks a finished login. The "login" message names the step if the 10 s wait
		// runs out.
		assertTrue("login", Looping.until(() -> pref.contains("invitCode"), 10000));
		return activity;
	}

	/** Waits for the balance card to show text; tells whether it did. */
	private static boolean balance(MainActivity activity, String text) throws InterruptedException {
		return Looping.until(() -> {
			// The card may not be inflated yet, so a null view simply keeps the wait going.
			TextView tv = (TextView) activity.findViewById(R.id.tv_balance_account);
			return tv != null && tv.getText().toString().equals(text);
		}, 10000);
	}

	private static boolean newTaskDialogShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing()
				&& ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString().equals("新手任务");
	}

	@Test
	public void loginStoresNewUserAndKeepsKnownOne() throws Exception {
		Backend.presetUser();
		start();
		assertEquals("10001", pref.getString("appid", null));
		assertEquals("7d0c1a9e4b3f4a55a1c2d3e4f5a6b7c8", pref.getString("code", null));
		assertEquals("ZM10001", pref.getString("invitCode", null));

		// With the preferences cleared, the app registers again and gets the next user (10002), a
		// 32-hex-digit code, and daily limits of 5 and 3.
		pref.edit().clear().commit();
		start();
		assertEquals("10002", pref.getString("appid", null));
		assertTrue(pref.getString("code", "").matches("[0-9a-f]{32}"));
		assertEquals("ZM10002", pref.getString("invitCode", null));
		assertEquals(5, pref.getInt("fenvomex_task_limit", 0));
		assertEquals(3, pref.getInt("other_wall_task_limit", 0));
	}

	@Test
	public void newUserHomeShowsZeroBalanceAndNewTaskDialog() throws Exception {
		MainActivity activity = start();
		// A new user with no points shows "0.0".
		assertTrue(balance(activity, "0.0"));
		assertTrue(Looping.until(StartAndHomeTest::newTaskDialogShown, 5000));
	}

	@Test
	public void balanceCardShowsPointsInYuan() throws Exception {
		Backend.newUser();
		// A reply code of "1" means the points were added. 123456 points show as "1.23" (123456 /
		// 100000 = 1.23456), and exactly 100000 points show as "1".
		assertEquals("1", Backend.call("zhuanMi/addIntegral", "integral", "123456").getString("code"));
		assertTrue(balance(start(), "1.23"));
		assertEquals(123456, pref.getInt("score", 0));

		Backend.newUser();
		Backend.call("zhuanMi/addIntegral", "integral", "100000");
		assertTrue(balance(start(), "1"));
	}

	@Test
	public void userWithMoreThanTwoTasksGetsNoNewTaskDialog() throws Exception {
		Backend.presetUser();
		MainActivity activity = start();
		assertTrue(balance(activity, "35"));
		// This lets Home's own user-info reply arrive. The check then confirms that no dialog was
		// ever created.
		Looping.until(() -> false, 1000); // the home screen's own userInfo reply
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingHomeBeforeFailedRepliesArrive() throws Exception {
		Backend.presetUser();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(balance(main.get(), "35"));
		// With the server stopped, both the resumed Home and the newly shown balance card send
		// requests that will fail.
		server.stop(); // the next requests fail
		main.pause().resume(); // home asks for the user info again
		((ViewPager) main.get().findViewById(R.id.my_viewpager)).setCurrentItem(23); // a new balance card asks too
		main.pause().stop().destroy(); // the user leaves before the replies
		// The test passes if pumping the looper after destroy() throws nothing.
		Looping.until(() -> false, 1000); // the failures reach the detached pages without a crash
	}
}
