package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.caltalor.AAAppInfo;
import cc.caltalor.AAManager;
import cc.caltalor.Wpers;

import cn.fenvomex.studentsearn.model.RecomTaskApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AdServer;
import standin.BackendServer;

/** The offer wall's ads on Earn's recommended grid, from the tap to the backend's reward, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private static final String NOTES = "example.standin.notes"; // the first ad of stubs/server/standin/ad-data.json
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private MainActivity main;
	private GridView grid;

	@Before
	public void start() {
		server = BackendServer.start();
	}

	@After
	public void stop() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		Wpers.unregisterReceiver();
		server.stop();
	}

	/** A package on the device with a launcher activity, as the installer leaves it. */
	private static ComponentName install(Context context, String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		return main;
	}

	private List<RecomTaskApp> gridItems() {
		List<RecomTaskApp> items = new ArrayList<RecomTaskApp>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add((RecomTaskApp) grid.getAdapter().getItem(i));
		return items;
	}

	/** Starts the app as a new user, opens Earn, taps the grid's first SDK ad and opens the screen the tap asks for. */
	private ActivityController<ApplicationDetailActivity> openFirstAd() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Looping.until(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null, 10000));
		main.findViewById(R.id.tv_tab_earn).performClick();
		assertTrue(Looping.until(() -> (grid = (GridView) main.findViewById(R.id.gv_recommend_task)) != null
				&& grid.getAdapter() != null, 20000));
		int first = 0;
		while (gridItems().get(first).getTag() != 2) first++;
		grid.performItemClick(grid.getChildAt(first), first, first);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ApplicationDetailActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ApplicationDetailActivity.class, open).setup();
	}

	@Test
	public void gridListsTheSdkAdsAfterTheOwnTasksAndATapShowsTheAd() throws Exception {
		install(app, "example.standin.calc"); // the third ad: already on the device
		ApplicationDetailActivity detail = openFirstAd().get();
		List<Integer> tags = new ArrayList<Integer>();
		List<String> ads = new ArrayList<String>();
		for (RecomTaskApp item : gridItems()) {
			tags.add(item.getTag());
			if (item.getTag() == 2) ads.add(((AAAppInfo) item.getApp()).getAdName());
		}
		int first = tags.indexOf(2);
		assertTrue(first > 0 && Collections.frequency(tags.subList(0, first), 1) == first); // own tasks, then the ads
		assertEquals(List.of(2, 2, 3, 3), tags.subList(first, tags.size())); // then the list wall's offers
		assertEquals(List.of("随手记事", "今日天气"), ads);

		assertEquals("随手记事", ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("大小：1.2M", ((TextView) detail.findViewById(R.id.tv_size)).getText().toString());
		assertEquals("+0.3元", ((TextView) detail.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("+0.25元", ((TextView) detail.findViewById(R.id.tv_down_score)).getText().toString());
		ImageView logo = (ImageView) detail.findViewById(R.id.iv_logo);
		assertTrue(Looping.until(() -> logo.getDrawable() != null, 10000)); // the icon from the ad server
	}

	@Test
	public void downloadedAdInstalledIsCreditedAndReportedToTheBackend() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplicationDetailActivity detail = openFirstAd().get();
		SharedPreferences pref = app.getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
		String appid = pref.getString("appid", "");
		long before = server.points(appid);
		int starts = AdServer.calls("a/u/adsc.action");

		// the button (no forced sign task for a new user): the download is queued, a second tap is told it is under way
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		TextView button = (TextView) detail.findViewById(R.id.tv_downLoad);
		button.performClick();
		assertTrue(Looping.until(() -> !queued.isEmpty(), 10000));
		assertEquals("下载安装并打开即可获得积分", ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertTrue(Looping.until(() -> "[随手记事]正在下载中".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, queued.size());
		assertTrue(Looping.until(() -> AdServer.calls("a/u/adsc.action") == starts + 2, 10000)); // each tap reports the start
		Thread download = new Thread(queued.get(0));
		download.start();
		download.join(20000);

		File apk = new File(app.getFilesDir(), NOTES + ".apk");
		Intent[] installer = { null };
		assertTrue(Looping.until(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		assertEquals(NOTES, app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);

		// installed: the app is opened and in front; the SDK reports, is activated and credits the ad's points
		ComponentName launcher = install(app, NOTES);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = launcher;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)));
		assertTrue(Looping.until(() -> pref.getLong("downLoadAppTime", 0) != 0, 20000)); // EarnFragment.addScoreSucceed
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent()); // ReceiverData opens it
		assertEquals(30000, AAManager.getPoints(app)); // the ad's points, credited by the ad server once
		assertTrue(AdServer.calls("a/u/das.action") >= 3); // "d" after the download, "s" and "w" after the install
		pref.edit().putLong("downLoadAppTime", System.currentTimeMillis() - 121000).commit(); // two minutes in front

		assertTrue(Looping.until(() -> server.points(appid) == before + 25000, 20000));
		assertTrue(Looping.until(() -> ShadowToast.getTextOfLatestToast().equals("随手记事任务完成，奖励0.25元"), 10000));
		AAAppInfo ad = (AAAppInfo) detail.getIntent().getSerializableExtra("item");
		JSONObject reported = Backend.call("api/fenvomexSignTasks").getJSONArray("data").getJSONObject(0); // the reported ad, now a sign task
		assertEquals(ad.getAdIconUrl(), reported.getString("ad_icon_url"));
		assertEquals(ad.getAdDownloadUrl(), reported.getString("ad_download_url"));
		for (RecomTaskApp item : gridItems()) {
			assertFalse(item.getTag() == 2 && NOTES.equals(((AAAppInfo) item.getApp()).getPackageName()));
		}
	}

	@Test
	public void adInstalledWhileAwayIsOpenedOnReturn() throws Exception {
		ActivityController<ApplicationDetailActivity> detail = openFirstAd();
		ComponentName launcher = install(app, NOTES); // installed from elsewhere while the page was left
		detail.pause().resume();
		TextView button = (TextView) detail.get().findViewById(R.id.tv_downLoad);
		assertEquals("打开", button.getText().toString());
		button.performClick();
		Intent[] opened = { null };
		assertTrue(Looping.until(() -> (opened[0] = shadowOf(detail.get()).getNextStartedActivity()) != null, 10000));
		assertEquals(launcher, opened[0].getComponent()); // opened, not downloaded again
	}
}
