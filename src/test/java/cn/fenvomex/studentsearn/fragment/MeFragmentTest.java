/*
 * Checks the Me tab against a local BackendServer. Before the app starts, the test makes one
 * 30-yuan exchange for the preset user directly through Backend.call. It then starts MainActivity,
 * waits until a login has stored invitCode, opens the Me tab and compares the shown figures.
 * Worked through: 3500000 - 3000000 leaves 500000 points, shown as 5元 usable, with 30元 exchanged
 * and 35元 in total.
 */
package cn.fenvomex.studentsearn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.fenvomex.studentsearn.Backend;
import cn.fenvomex.studentsearn.Looping;
import cn.fenvomex.studentsearn.MainActivity;
import cn.fenvomex.studentsearn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** The Me tab's id and stats from the backend stand-in's userInfo. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meShowsIdAndStats() throws Exception {
		Backend.presetUser();
		// count 30 with integral 3000000 passes the server's integral == count × 100000 check, and
		// code "1" means success.
		assertEquals("1", Backend.call("api/exchange", "count", "30", "integral", "3000000", "type", "2").getString("code"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Looping.until(() -> Backend.pref().contains("invitCode"), 10000)); // logged in
		a.findViewById(R.id.tv_tab_me).performClick();
		// Polls on the exchange count because the tab fills its figures from the userInfo reply
		// after the click.
		assertTrue(Looping.until(() -> a.findViewById(R.id.tv_exchange_times) != null
				&& text(a, R.id.tv_exchange_times).equals("已经兑换:1次"), 10000));
		assertEquals("赚号：10001", text(a, R.id.tv_earnNum));
		assertEquals("2", text(a, R.id.tv_sign_day));
		assertEquals("30元", text(a, R.id.tv_exchanged));
		assertEquals("5元", text(a, R.id.tv_integral_usable));
		// The total is the usable 5元 plus the exchanged 30元.
		assertEquals("35元", text(a, R.id.tv_integral_total));
		assertEquals("（5次）", text(a, R.id.tv_task_total));
		assertEquals("（1次）", text(a, R.id.tv_exchange_total));
		assertEquals("（12次）", text(a, R.id.tv_invitation_total));
		assertEquals(500000, Backend.pref().getInt("score", 0));
	}
}
