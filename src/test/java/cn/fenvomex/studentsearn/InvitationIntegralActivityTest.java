package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.view.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** Invitation income: totals, paging on pull-up (also after a failed page) and the empty state, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvitationIntegralActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(InvitationIntegralActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls to the list's end and lets it settle, as a pull-up does; waits for the reply. */
	private static void pullUp(MyListView list) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		Looping.until(() -> list.getLastVisiblePosition() == list.getCount() - 1, 2000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(Looping.until(() -> !progress.isShowing(), 10000));
	}

	@Test
	public void totalsAndPagesOnPullUp() throws Exception {
		Backend.presetUser();
		InvitationIntegralActivity a = Robolectric.buildActivity(InvitationIntegralActivity.class).setup().get();
		MyListView list = (MyListView) a.findViewById(R.id.lv_earn_tab);
		assertTrue(Looping.until(() -> list.getCount() == 10, 10000));
		assertEquals("0.215元", text(a, R.id.tv_count_earn));
		assertEquals("0.03元", text(a, R.id.tv_currentday_earn));

		server.stop();
		pullUp(list); // page 2 fails: no network
		assertEquals(10, list.getCount());
		server = BackendServer.start();
		pullUp(list); // page 2 again, not page 3: the last two incomes
		assertEquals(12, list.getCount());
		pullUp(list); // page 3 is empty: the list stays, no empty state
		assertEquals(12, list.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_nonedata).getVisibility());
	}

	@Test
	public void userWithoutIncomesSeesEmptyState() throws Exception {
		Backend.newUser();
		InvitationIntegralActivity a = Robolectric.buildActivity(InvitationIntegralActivity.class).setup().get();
		assertTrue(Looping.until(() -> a.findViewById(R.id.tv_nonedata).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.lv_earn_tab).getVisibility());
		assertEquals("0.0元", text(a, R.id.tv_count_earn));
	}
}
