/*
 * Robolectric tests of the offer-wall SDK's public calls against a local backend server, which is
 * started before each test and stopped after. Teardown also clears Wpers' static receiver and
 * offers listener, so no state leaks into the next test. Listeners are dynamic proxies that log
 * every callback as "method:argument" into one shared list. Looping.until waits for the
 * asynchronous results.
 */
package cc.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import cc.yg.of.scorewall.callback.ResultCallback;
import cc.yg.of.scorewall.callback.StatusCallback;

import cn.fenvomex.studentsearn.Looping;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The SDK's public calls against the ad-server stand-in: sign-ins, points and spending, the entrance, a failed download. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallCallsTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>(); // every callback, as "method:argument"
	private BackendServer server;

	@Before
	public void start() {
		server = BackendServer.start();
	}

	@After
	public void stop() {
		Wpers.unregisterReceiver();
		Wpers.offersListener = null;
		server.stop();
	}

	/** A listener of the given interface that writes each call into calls. */
	private <T> T recorder(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			// Reads and writes of calls share its monitor, so callbacks on any thread and the
			// test's checks see one consistent list.
			synchronized (calls) {
				// For an AAAppInfo the ad id is logged, otherwise the first argument; a
				// no-argument call logs an empty argument, and a null first argument logs "null".
				calls.add(m.getName() + ":" + (args == null ? "" : args[0] instanceof AAAppInfo ? ((AAAppInfo) args[0]).getAdId() : args[0]));
			}
			// Returning null restricts the proxy to interfaces whose methods return void or an
			// object type.
			return null;
		}));
	}

	private boolean called(String call) {
		synchronized (calls) {
			return calls.contains(call);
		}
	}

	@Test
	public void signInsPayPointsThatASpendCannotTake() throws Exception {
		ResultCallback spend = recorder(ResultCallback.class);
		assertFalse(AAManager.spendPoints(spend, context, 100));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Once a user id is set, later spends get past the login check.
		AAManager.setUserID(context, "10002");

		AAManager.setCaltaLorListener(recorder(AAScoreListener.class));
		Wpers wpers = new Wpers(context);
		final ArrayList[] listed = { null };
		wpers.setAdInfoListListener(new AAInfoListListener() {
			public void getAdInfoListSuccess(ArrayList ads, int start) {
				listed[0] = ads;
			}

			public void getAdInfoListFailed() {
			}
		});
		wpers.loadData();
		// loadData answers through the list listener on its own schedule, so the test waits up to
		// 10 seconds for the ad list.
		assertTrue(Looping.until(() -> listed[0] != null, 10000));
		AAAppInfo ad = (AAAppInfo) listed[0].get(0);
		ComponentName launcher = new ComponentName(ad.getPackageName(), ad.getPackageName() + ".Main");
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for the ad's package, because each signWinad is expected
		// to start it.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
		AdRecordStore.saveSignin(context, ad); // what the activation ("w") does for an ad with sign-ins

		AAAppInfo signing = (AAAppInfo) wpers.getSignList(context).get(0);
		assertEquals(3, signing.getSigninNum());
		// The first listed ad has three sign-ins, and each adds 2000 to the stored score, so after
		// n signs it reads 2000 * n.
		for (int n = 1; n <= 3; n++) {
			wpers.signWinad(context, signing);
			assertEquals(launcher, shadowOf(context).getNextStartedActivity().getComponent());
			final int signs = n;
			// Before the third sign the done count must reach n; the third sign removes the ad
			// from the sign list instead.
			assertTrue(Looping.until(() -> signs < 3 ? signing.getSigninAlreadyNum() == signs : wpers.getSignList(context).isEmpty(), 10000));
			assertEquals(String.valueOf(2000 * n), AdConfig.getPref(context, "CaltaLor", "score"));
		}
		// One addScoreSucceed per sign-in, each for ad id 101.
		assertEquals(List.of("addScoreSucceed:101", "addScoreSucceed:101", "addScoreSucceed:101"), calls);

		// the 6000 points signed for: more is refused at once; less reaches the server, whose refusal comes back
		assertEquals(6000, AAManager.getPoints(context));
		// 6001 is more than the 6000 held, so the spend returns false at once and reports an empty
		// string result.
		assertTrue(!AAManager.spendPoints(spend, context, 6001) && called("onStringResult:"));
		// 1000 fits, so the call returns true and goes to the server; the refusal arrives as code
		// 500001, no onIntResult follows, and the local total stays 6000.
		assertTrue(AAManager.spendPoints(spend, context, 1000));
		assertTrue(Looping.until(() -> called("onStringResult:500001"), 10000));
		assertFalse(called("onIntResult:1000"));
		assertEquals(6000, AAManager.getPoints(context));
	}

	@Test
	public void entranceFollowsTheServersAnswer() throws Exception {
		// The first entrance query succeeds; after the server is stopped, a second query ends in
		// onFailure.
		AAManager.setShowEntranceListener(context, recorder(StatusCallback.class));
		assertTrue(Looping.until(() -> called("onSuccess:"), 10000));
		server.stop();
		AAManager.setShowEntranceListener(context, recorder(StatusCallback.class));
		assertTrue(Looping.until(() -> called("onFailure:"), 10000));
	}

	@Test
	public void failedDownloadReachesTheOffersListener() throws Exception {
		Wpers wpers = new Wpers(context);
		wpers.setAAOffersListener(recorder(AAOffersListener.class));
		AAAppInfo gone = new AAAppInfo();
		gone.setAdId("404");
		gone.setAdName("下架应用");
		gone.setPackageName("example.standin.gone");
		gone.setOpen_toast("下载安装并打开即可获得积分");
		gone.setAdDownloadUrl(ApiConfig.baseUrl + "apk/example.standin.gone.apk"); // not among the server's ads

		// With no mounted external storage the download stops at an alert, and no task is
		// registered for ad 404.
		wpers.startDownLoad(gone); // no storage card
		assertEquals("请您插入SD卡后，再下载！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(DownloadTask.containsTask("404"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted the download starts but fails, so the offers listener gets
		// downloadFailed with the package name and a toast names the ad.
		wpers.startDownLoad(gone);
		assertTrue(Looping.until(() -> called("downloadFailed:example.standin.gone"), 10000));
		assertEquals("[下架应用]下载失败", ShadowToast.getTextOfLatestToast());
	}
}
