/*
 * Drives MainActivity under Robolectric against a BackendServer that is started before each test
 * and stopped after it. The tests cover tab switching, the exchange and phone-binding flow,
 * invitation share limits, the offer walls' daily limit, which screen each entry point opens, and
 * the download and share detail pages. Each test enters through startMain, which waits for the
 * home fragment. From there, click and open move between views by performing a click, pumping the
 * main looper, and building whatever activity the started intent names. The "studentsearn"
 * preferences are seeded before an action to set the app's counters, and read afterwards to check
 * what the app stored.
 */
package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltalor.AAAppInfo;
import cn.fenvomex.studentsearn.common.MyApplication;
import cn.fenvomex.studentsearn.fragment.EarnFragment;
import cn.fenvomex.studentsearn.fragment.ExchangeFragment;
import cn.fenvomex.studentsearn.fragment.HomeFragment;
import cn.fenvomex.studentsearn.fragment.MeFragment;
import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.model.RecomTaskApp;
import cn.fenvomex.studentsearn.service.DownloadService;
import cn.fenvomex.studentsearn.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The app's start and the screens its tabs open, with the backend stand-in answering (login, lists). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Created in setUp and stopped in tearDown, so each test runs against its own started server.
	 */
	private BackendServer server;
	/**
	 * This is the same preferences file the app reads and writes, which lets a test preset
	 * counters and limits and then read back what the app saved.
	 */
	private SharedPreferences pref;

	@Before
	public void setUp() {
		server = BackendServer.start();
		// Every test runs as the preset user. Home stores that user's points, which
		// exchangeAsksForAccountAndPhoneBinding waits for as a positive "score".
		Backend.presetUser();
		// Mode 0 is Context.MODE_PRIVATE.
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("studentsearn", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setup() drives the activity through create, start and resume. The looper is then pumped for
	 * up to 10 s until the fragment tagged "home" exists, failing the test otherwise. The
	 * controller is returned so callers can pause and resume the activity.
	 */
	static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Looping.until(() -> controller.get().getSupportFragmentManager().findFragmentByTag("home") != null, 10000));
		return controller;
	}

	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// The condition never holds, so this pumps the main looper for about 100 ms and ignores
		// the false result. It is a fixed pause that lets the click's posted work and any replies
		// run before the caller checks anything.
		Looping.until(() -> false, 100);
	}

	private static CustomDialog shownDialog() {
		// This reads the most recent dialog Robolectric saw. It fails unless that dialog is still
		// showing, and the cast throws if it is not a CustomDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return (CustomDialog) dialog;
	}

	/** Starts the activity an intent names, as Android would; fails on a missing view or resource. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// The intent's component class name is resolved to a class. Class.forName throws if the
		// class does not exist, and the cast is unchecked.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void startShowsFourTabsEachWithItsFragment() throws Exception {
		// A stored day other than today, with nonzero counts. After start both counts read 0,
		// showing that start resets the daily counters when the stored day differs.
		pref.edit().putString("today", "2000-01-01").putInt("today_other_task", 3).putInt("shareNum", 3).commit();
		MainActivity main = startMain().get();
		assertEquals(0, pref.getInt("today_other_task", -1)); // a new day's counts
		assertEquals(0, pref.getInt("shareNum", -1));
		int[] tabs = { R.id.tv_tab_home, R.id.tv_tab_earn, R.id.tv_tab_exchange, R.id.tv_tab_me };
		String[] tags = { "home", "earn", "exchange", "me" };
		Class<?>[] types = { HomeFragment.class, EarnFragment.class, ExchangeFragment.class, MeFragment.class };
		// Fragments are only checked up to the clicked tab, since later tabs' fragments may not
		// have been added yet. For example, after clicking Exchange (i = 2), home and earn must be
		// hidden and unselected while exchange is visible and selected.
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			for (int j = 0; j <= i; j++) {
				Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
				assertEquals(types[j], fragment.getClass());
				assertEquals(i == j, fragment.isVisible());
				assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
			}
		}
	}

	@Test
	public void exchangeAsksForAccountAndPhoneBinding() throws Exception {
		MainActivity main = startMain().get();
		// Exchange only proceeds once the points are known, so this waits for Home's reply before
		// opening the tab.
		assertTrue(Looping.until(() -> pref.getInt("score", 0) > 0, 10000)); // Home's userInfo stored the points
		click(main, R.id.tv_tab_exchange);
		// With no phone bound, tapping the change button shows the binding prompt, and its left
		// button starts BindingPhoneActivity.
		click(main, R.id.rl_change);
		assertTrue(shownDialog().getContent().contains("暂未绑定手机号"));
		shownDialog().findViewById(R.id.btn_left).performClick();
		Intent binding = shadowOf(main).getNextStartedActivity();
		assertEquals(BindingPhoneActivity.class.getName(), binding.getComponent().getClassName());

		// The binding screen is opened from the captured intent, and a successful bind finishes
		// it.
		Activity bind = open(binding);
		((EditText) bind.findViewById(R.id.et_phone)).setText("13800138000");
		click(bind, R.id.bt_binding);
		assertTrue(bind.isFinishing());

		// Binding alone does not fill the account field, so the empty-account dialog appears.
		// Switching to the other payment tab and back refills it with the bound number, and the
		// confirmation then names that number and a 30 yuan amount.
		click(main, R.id.rl_change); // bound now, but the phone page's account is still empty
		assertEquals("账号不能为空，请输入正确的账号", shownDialog().getContent());
		shownDialog().findViewById(R.id.btn_ok).performClick();
		click(main, R.id.tv_zfb);
		click(main, R.id.tv_hf); // the phone page shows the bound phone again
		click(main, R.id.rl_change);
		assertEquals("兑换的账号:13800138000\n兑换额度:30元\n确定兑换？", shownDialog().getContent());
	}

	@Test
	public void invitationSharesObeyDailyLimitGapAndWeibo() throws Exception {
		startMain();
		// InvitationActivity is built directly rather than reached by a click, and its QR image is
		// checked to be a 300-pixel-wide bitmap.
		Activity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		ImageView qr = invitation.findViewById(R.id.share_imge_show);
		assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

		// The first share starts the share component with text ending in the preset user's
		// invitation code. It also finishes the page and raises shareNum from 0 to 1.
		click(invitation, R.id.ll_weixin_friends);
		Intent share = shadowOf(invitation).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("invitation_code=ZM10001"));
		assertTrue(invitation.isFinishing());
		assertEquals(1, pref.getInt("shareNum", 0));

		int[] ways = { R.id.ll_weixin_cirele, R.id.ll_share_qq, R.id.ll_xinlang_weibo };
		// Each case presets shareNum and the last share time. Case 1 has 1 share made 1 h ago,
		// which breaks the 2-hour gap. Case 2 has 3 shares made 3 h ago, which hits the daily
		// limit of 3. Case 3 has 2 shares made 3 h ago, which passes both limits, but the third
		// way's package is not installed. No case starts an activity.
		int[] shares = { 1, 3, 2 }, hoursAgo = { 1, 3, 3 };
		String[] gaps = { "每次分享要间隔2小时哦", "亲，每天只能分享3次哦。", "请先安装新浪微博" };
		for (int i = 0; i < ways.length; i++) {
			// The multiplier is a long literal so the product is computed as a long, e.g. 3 h
			// gives 10,800,000 ms.
			pref.edit().putInt("shareNum", shares[i]).putLong("recentShareTime", System.currentTimeMillis() - hoursAgo[i] * 3600000L).commit();
			invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
			click(invitation, ways[i]);
			assertEquals(gaps[i], shownDialog().getContent());
			assertNull(shadowOf(invitation).getNextStartedActivity());
		}

		// The package is now installed, and shareNum is still 2 from the last case. The share
		// therefore goes through to that package and brings the count to 3.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
		startMain();
		invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		click(invitation, R.id.ll_xinlang_weibo);
		assertEquals("com.sina.weibo", shadowOf(invitation).getNextStartedActivity().getPackage());
		assertEquals(3, pref.getInt("shareNum", 0));
	}

	@Test
	public void moreWallsPastTheDayLimitShowTheDialog() throws Exception {
		MainActivity main = startMain().get();
		click(main, R.id.tv_tab_earn);
		click(main, R.id.tv_more_task);
		// The limits are set only after the more-tasks page is open. With today's count (3) equal
		// to the limit (3), each of the three walls shows the done dialog, and OK closes it.
		pref.edit().putInt("other_wall_task_limit", 3).putInt("today_other_task", 3).commit();
		for (int wall : new int[] { R.id.rl_domob, R.id.rl_youmi, R.id.rl_midi }) {
			click(main, wall);
			CustomDialog dialog = shownDialog();
			assertTrue(dialog.getContent().contains("更多任务已经做完了"));
			dialog.findViewById(R.id.btn_ok).performClick();
			assertFalse(dialog.isShowing());
		}
		// After the dialogs, the pager is back on its first page.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem()); // back to the recommended tasks

		// Two is below the limit of 3, so the tap opens no new dialog. The latest dialog is
		// therefore the one dismissed above, and it is no longer showing.
		pref.edit().putInt("today_other_task", 2).commit();
		click(main, R.id.rl_youmi);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void screensOpenFromTheirCallers() throws Exception {
		MainActivity main = startMain().get();
		// Each row holds four values. The first is a tab to click first (0 to stay where the
		// previous row left off, or the banner pager to swipe it). The second is the view to
		// click, where banner rows use views whose ids are drawable ids. The third is the expected
		// activity class, and the fourth is the expected title string (0 to skip the title check).
		Object[][] entries = {
				{ 0, R.id.rl_sign_in, SignInActivity.class, R.string.title_sign_in },
				{ 0, R.id.rl_wave, WaveActivity.class, R.string.title_wave },
				{ 0, R.id.rl_promote_task, InvitationActivity.class, 0 },
				{ 0, R.id.rl_earn_money, InvitationIntegralActivity.class, 0 },
				{ 0, R.id.rl_balance_account, RecordActivity.class, R.string.title_balance },
				{ 0, R.drawable.three, NewTaskActivity.class, R.string.title_new_task }, // the banner's pages 19 and 21
				{ 0, R.drawable.one, InvitationActivity.class, 0 },
				{ R.id.my_viewpager, R.drawable.two, PerfectInfoActivity.class, R.string.title_perfect_info },
				{ R.id.tv_tab_me, R.id.rl_task_record, RecordActivity.class, R.string.title_task_record },
				{ 0, R.id.rl_exchange_record, RecordActivity.class, R.string.title_exchange_record },
				{ 0, R.id.rl_invitation_record, RecordActivity.class, R.string.title_invitation_record },
				{ 0, R.id.rl_newUser_help, NewsHelpActivity.class, R.string.title_news_help },
				{ R.id.tv_tab_exchange, R.id.tv_exchange_help, ExchangeHelpActivity.class, R.string.title_exchange_help },
				{ 0, R.id.tv_notMoney, AppDescActivity.class, R.string.title_app_desc },
				{ 0, R.id.bt_Invitation, InvitationActivity.class, 0 } };
		for (Object[] entry : entries) {
			if ((Integer) entry[0] == R.id.my_viewpager) {
				((ViewPager) main.findViewById(R.id.my_viewpager)).setCurrentItem(21); // swipe on to page 22
				Looping.until(() -> false, 1000);
			} else if ((Integer) entry[0] != 0) {
				click(main, (Integer) entry[0]);
			}
			click(main, (Integer) entry[1]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) entry[2]).getName(), intent.getComponent().getClassName());
			// open fails if the screen cannot inflate or its class is missing. Only then is its
			// tv_title compared.
			Activity screen = open(intent);
			if ((Integer) entry[3] != 0) {
				assertEquals(main.getString((Integer) entry[3]), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
			}
		}
	}

	/** Opens the Earn tab's recommended grid item of the given tag (1 own task, 2 offer wall, 3 list wall) and returns its intent. */
	static Intent openGridItem(MainActivity main, int tag) throws Exception {
		click(main, R.id.tv_tab_earn);
		// The grid fills in asynchronously, so this waits up to 15 s for a non-empty adapter.
		assertTrue(Looping.until(() -> {
			GridView grid = main.findViewById(R.id.gv_recommend_task);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
		}, 15000));
		GridView grid = main.findViewById(R.id.gv_recommend_task);
		// The first item whose tag matches is clicked. If no item matches, the AssertionError
		// below is thrown.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((RecomTaskApp) grid.getAdapter().getItem(i)).getTag() == tag) {
				grid.performItemClick(null, i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no grid item of tag " + tag);
	}

	@Test
	public void downLoadAppStartsDownloadServiceWithItsItem() throws Exception {
		// A tag-1 item opens DownLoadAppActivity. Its "item" extra drives both the shown name and
		// the DownloadService intent, and the application records the same resource id.
		Intent intent = openGridItem(startMain().get(), 1);
		assertEquals(DownLoadAppActivity.class.getName(), intent.getComponent().getClassName());
		AppInfo item = (AppInfo) intent.getSerializableExtra("item");
		Activity detail = open(intent);
		assertEquals(item.getTitle(), ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
		click(detail, R.id.tv_downLoad);
		Intent service = shadowOf(detail).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(item.getResource_id(), ((AppInfo) service.getSerializableExtra("item")).getResource_id());
		assertEquals(item.getResource_id(), ((MyApplication) detail.getApplication()).getResourceId());
	}

	@Test
	public void applicationDetailShowsItsItemAndPastTheLimitsTheRightDialog() throws Exception {
		Intent intent = openGridItem(startMain().get(), 2);
		assertEquals(ApplicationDetailActivity.class.getName(), intent.getComponent().getClassName());
		String[] dialogs = { "更多任务继续赚钱", "分享任务继续赚钱" };
		for (int i = 0; i < dialogs.length; i++) {
			// Today's count for the app's own tasks is set to its limit. In the first pass the
			// other-wall count is 0, so the dialog points to more tasks and sets type 1. In the
			// second pass that count is one over its limit (e.g. limit 3 gives 4), so the dialog
			// points to sharing and sets type 2.
			pref.edit().putInt("today_fenvomex_task", pref.getInt("fenvomex_task_limit", 0))
					.putInt("today_other_task", i == 0 ? 0 : pref.getInt("other_wall_task_limit", 0) + 1).commit();
			Activity detail = open(intent);
			assertEquals(((AAAppInfo) intent.getSerializableExtra("item")).getAdName(),
					((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
			click(detail, R.id.tv_downLoad);
			assertTrue(shownDialog().getContent().contains(dialogs[i]));
			shownDialog().findViewById(R.id.btn_ok).performClick();
			assertEquals(i + 1, ((MyApplication) detail.getApplication()).getType());
			assertTrue(detail.isFinishing());
		}
	}

	/** Opens Earn's share list and the detail of its given row (row 0 is the pull-down header). */
	private static Activity openShareDetail(MainActivity main, int row) throws Exception {
		// Row 0 is the pull-down header, so the wait is for a count above row, which guarantees
		// the requested post exists.
		click(main, R.id.tv_tab_earn);
		click(main, R.id.tv_share_task);
		ListView list = main.findViewById(R.id.lv_share_task);
		assertTrue(Looping.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row, 10000));
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	@Test
	public void shareDetailShareUpdatesTheEarnShareListOnReturn() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		Activity detail = openShareDetail(main, 1);
		ListView list = main.findViewById(R.id.lv_share_task);
		// Pausing before the share and resuming after it is what makes the list redraw its
		// progress. Row 1 then reads 1 of 5 shares.
		controller.pause();

		click(detail, R.id.tv_share);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
		controller.resume();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("已分享1/5次", ((TextView) row.findViewById(R.id.tv_task_progress)).getText().toString());
	}

	@Test
	public void aPostSharedUpToItsLimitIsNotSharedAgain() throws Exception {
		// Row 2's post is already at its share limit, so the tap only shows a toast. No activity
		// starts, and the page stays open.
		Activity detail = openShareDetail(startMain().get(), 2); // shared 3 of 3 times
		click(detail, R.id.tv_share);
		assertEquals("亲，这篇文章只能分享3次哦。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}
}
