/*
 * Robolectric tests of the Earn tab in MainActivity, run against a local BackendServer that each
 * test starts in setUp and stops in tearDown. Each test first calls the private earnGrid(). It
 * builds the activity and keeps it in the activity field, which later lookups of views and
 * fragments read. The static earnGrid then waits for the login's home fragment, opens the tab and
 * returns the loaded task grid. The helpers rows, position and onTop read list rows, find a
 * package in the grid and fake the foreground app.
 */
package cn.fenvomex.studentsearn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltalor.AAAppInfo;

import cn.fenvomex.studentsearn.Backend;
import cn.fenvomex.studentsearn.Looping;
import cn.fenvomex.studentsearn.MainActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.adapter.RecommendTaskAdapter;
import cn.fenvomex.studentsearn.model.RecomTaskApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The Earn tab against the backend stand-in, as the preset user. The app's clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.fenvomex.studentsearn")
public class EarnFragmentTest {
	/**
	 * Replaced in every setUp. BackendServer.start first stops any instance still running in this
	 * JVM, so each test begins from the server's data file.
	 */
	private BackendServer server;
	/**
	 * Set only by the private earnGrid(), so a test must call that before reading it.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		server = BackendServer.start();
		Backend.presetUser();
	}

	@After
	public void tearDown() {
		// Frees ports 80 and 443, which the next test's BackendServer.start binds again.
		server.stop();
	}

	/** Waits for the started app's login, opens the Earn tab and waits for its task grid. */
	public static GridView earnGrid(MainActivity activity) throws Exception {
		// Each wait is asserted, so a timeout fails the test here rather than in a later cast.
		assertTrue(Looping.until(() -> activity.getSupportFragmentManager().findFragmentByTag("home") != null, 10000));
		activity.findViewById(R.id.tv_tab_earn).performClick();
		// The wait also requires a RecommendTaskAdapter, so callers that cast items to
		// RecomTaskApp see the loaded adapter and not just the empty view.
		assertTrue(Looping.until(() -> activity.findViewById(R.id.gv_recommend_task) != null
				&& ((GridView) activity.findViewById(R.id.gv_recommend_task)).getAdapter() instanceof RecommendTaskAdapter, 15000));
		return (GridView) activity.findViewById(R.id.gv_recommend_task);
	}

	private GridView earnGrid() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return earnGrid(activity);
	}

	/** The names a list's rows show (the pull-down header is no row). */
	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<>();
		// With no adapter yet this returns an empty list instead of throwing, so a Looping.until
		// poll on rows(...).size() keeps polling.
		if (list.getAdapter() == null) return l;
		// ListView wraps its adapter in a HeaderViewListAdapter when a header is added. Unwrapping
		// leaves the pull-down header out of the count.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++)
			l.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_task_name)).getText().toString());
		return l;
	}

	/** Where the grid shows a package's task, or -1. */
	public static int position(GridView grid, String packageName) {
		// A linear scan by package. In the first test's order, "example.standin.calc" is at index
		// 3, after one own task and two ads.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((RecomTaskApp) grid.getAdapter().getItem(i)).getPack_Name().equals(packageName)) return i;
		return -1;
	}

	/** Makes packageName the app in front, as the SDK's 2-minute check reads it. */
	public static void onTop(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// setTasks replaces the whole list, so the given package is the only running task and its
		// top activity is packageName/.Main.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void recommendedGridMergesOwnTasksAdsAndWallsWithoutInstalledOrTwice() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.paotui"; // the own task 校园跑腿
		// Registering the package with the shadow package manager before the activity starts is
		// what makes the grid drop that own task.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		GridView grid = earnGrid();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			RecomTaskApp a = (RecomTaskApp) grid.getAdapter().getItem(i);
			// The tag tells the source apart (1 own task, 2 SDK ad, 3 list-wall offer), so the
			// single expected string checks both order and de-duplication.
			shown.add(a.getTag() + ":" + a.getPack_Name());
		}
		// own tasks first, then the SDK's ads, then the list wall's offers; neither the list wall nor the easypush list adds 课表助手 twice
		assertEquals("[1:com.example.kebiao, 2:example.standin.notes, 2:example.standin.weather, 2:example.standin.calc,"
				+ " 3:com.example.jianshen, 3:com.example.gongjiao]", shown.toString());
		// Child 1 is the second laid-out cell, which matches adapter item 1
		// ("example.standin.notes") while the grid is scrolled to the top.
		assertEquals("随手记事", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_task_name)).getText().toString());
		assertEquals("+0.3元", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_task_reward)).getText().toString());
	}

	@Test
	public void depthTasksListUnfinishedSignsThenSignTasks() throws Exception {
		earnGrid();
		activity.findViewById(R.id.tv_depth_task).performClick();
		ListView depth = (ListView) activity.findViewById(R.id.lv_depth_task);
		// The depth list loads asynchronously after the click, so the test polls until it has
		// rows.
		assertTrue(Looping.until(() -> rows(depth).size() > 0, 10000));
		// unfinished signs, sign tasks, then the list wall's tasks; the install whose resource is gone (com.example.gone) is left out
		assertEquals("[天天记账, 单词速记, 快看天气, 口袋词典, 健身打卡]", rows(depth).toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_depth_task).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_none_depthTask).getVisibility());
	}

	@Test
	public void shareListShowsNoticeApartAndPullDownReloads() throws Exception {
		earnGrid();
		activity.findViewById(R.id.tv_share_task).performClick();
		ListView share = (ListView) activity.findViewById(R.id.lv_share_task);
		assertTrue(Looping.until(() -> rows(share).size() > 0, 10000));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notice).getVisibility());
		assertEquals("分享赚双倍", ((TextView) activity.findViewById(R.id.tv_shareTitle)).getText().toString());
		assertEquals("+0.1元", ((TextView) activity.findViewById(R.id.tv_share_count)).getText().toString());
		assertEquals("[学生赚钱攻略, 兑换话费教程]", rows(share).toString()); // the notice is no row
		TextView header = (TextView) share.findViewById(R.id.tv_refresh_header);
		// MotionEvent.obtain(downTime, eventTime, action, x, y, meta): down at y 0, move to y 600
		// and up. This is a 600-pixel pull that the list must treat as a refresh.
		share.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		share.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		share.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		// Read right after ACTION_UP, before the loopers run the reload, so the header is still in
		// its refreshing state.
		assertEquals("正在刷新...", header.getText().toString());
		assertTrue(Looping.until(() -> header.getText().toString().equals("下拉刷新"), 10000)); // the reload finished
		// Same rows after the reload, so reloading replaces the list and does not append to it.
		assertEquals("[学生赚钱攻略, 兑换话费教程]", rows(share).toString());
	}

	@Test
	public void finishedOfferWallTaskIsReportedOnceAfterTwoMinutes() throws Exception {
		GridView grid = earnGrid();
		EarnFragment earn = (EarnFragment) activity.getSupportFragmentManager().findFragmentByTag("earn");
		// The ad offers 80000 points. The server's api/reportAd credits max(0, score - 5000) =
		// 75000 at once and leaves the rest to the sign. At 100000 points per yuan that gives the
		// 0.75元 in the toast.
		AAAppInfo ad = (AAAppInfo) ((RecomTaskApp) grid.getAdapter().getItem(position(grid, "example.standin.calc"))).getApp(); // 80000
		long before = server.points("10001");
		// Must come before addScoreSucceed, so the check that runs two minutes later finds the
		// ad's package in front.
		onTop(ad.getPackageName());
		earn.addScoreSucceed(ad);
		// Moves the main looper's clock three minutes on, past the two-minute check, without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(Looping.until(() -> ShadowToast.showedToast("口袋计算器任务完成，奖励0.75元"), 15000));
		assertEquals(before + 75000, server.points("10001"));
		assertEquals(-1, position(grid, "example.standin.calc")); // done: out of the grid
		// A second report of the same ad. The server finds its ad_id among the user's tasks and
		// refuses, so the balance stays at before + 75000.
		earn.addScoreSucceed(ad);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(Looping.until(() -> ShadowToast.showedToast("该任务已经完成过了"), 15000));
		assertEquals(before + 75000, server.points("10001"));
	}

	@Test
	public void addIntegralCreditsThePoints() throws Exception {
		earnGrid();
		EarnFragment earn = (EarnFragment) activity.getSupportFragmentManager().findFragmentByTag("earn");
		long before = server.points("10001");
		// Message what 3 with arg1 3000, which the test expects to add exactly 3000 to the
		// server-side balance.
		earn.mHandler.obtainMessage(3, 3000, 0).sendToTarget(); // an ad wall's points
		assertTrue(Looping.until(() -> ShadowToast.showedToast("奖励已到账+3000"), 10000));
		assertEquals(before + 3000, server.points("10001"));
	}
}
