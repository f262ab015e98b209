/*
 * Robolectric test of a list-wall offer, run as the preset user. It opens Earn's grid item 3 and
 * checks that it leads to the list-wall detail page with the offer's fields, and that a download
 * tap switches the button text and counts one task for the day. It then sets the day's counters
 * past the app's own limit and shows two dialogs: first with other walls still open, then with
 * them past their limit. Each dialog's OK button stores a type on the application and closes the
 * page.
 */
package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cn.fenvomex.studentsearn.common.MyApplication;
import cn.fenvomex.studentsearn.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** A list-wall offer (stubs/sdk/com/lezhuanaa/offers.json) from Earn's grid to its detail and download. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailOfDianJoyActivityTest {
	private BackendServer server;

	@Before
	public void start() {
		// Each test gets a fresh server and the preset user's stored id and code.
		server = BackendServer.start();
		Backend.presetUser();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aListWallCellOpensItsOfferWhoseDownloadCountsAndPastTheLimitsTheRightDialog() throws Exception {
		MainActivity main = MainActivityTest.startMain().get();
		Intent intent = MainActivityTest.openGridItem(main, 3);
		assertEquals(AppDetailOfDianJoyActivity.class.getName(), intent.getComponent().getClassName());

		Activity detail = Robolectric.buildActivity(AppDetailOfDianJoyActivity.class, intent).setup().get();
		assertEquals("健身打卡", text(detail, R.id.tv_app_name));
		assertEquals("下载量：12万", text(detail, R.id.tv_down_times));
		assertEquals("大小：8.6M", text(detail, R.id.tv_size));
		assertEquals("0.18元", text(detail, R.id.tv_number));
		assertEquals("次日签到   0.03元", text(detail, R.id.tv_tasks_2));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_task_3).getVisibility());
		SharedPreferences pref = Backend.pref();
		// The counter is read before the tap, so the check holds whatever value was already
		// stored.
		int done = pref.getInt("today_fenvomex_task", 0);
		detail.findViewById(R.id.rl_down).performClick();
		assertEquals("打开", text(detail, R.id.tv_down));
		assertEquals(done + 1, pref.getInt("today_fenvomex_task", 0));

		String[] dialogs = { "更多任务继续赚钱", "分享任务继续赚钱" };
		for (int i = 0; i < dialogs.length; i++) {
			// the day's own tasks are done; the other walls are not, then are past their limit
			pref.edit().putInt("today_fenvomex_task", pref.getInt("fenvomex_task_limit", 0))
					.putInt("today_other_task", i == 0 ? 0 : pref.getInt("other_wall_task_limit", 0) + 1).commit();
			// A new detail page is built each round so that it reads the counters just committed.
			detail = Robolectric.buildActivity(AppDetailOfDianJoyActivity.class, intent).setup().get();
			detail.findViewById(R.id.rl_down).performClick();
			CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing() && dialog.getContent().contains(dialogs[i]));
			// OK sets the application's type to the round number plus one, so 1 for more tasks and
			// 2 for share, and finishes the page.
			dialog.findViewById(R.id.btn_ok).performClick();
			assertEquals(i + 1, ((MyApplication) detail.getApplication()).getType());
			assertTrue(detail.isFinishing());
		}
	}
}
