/*
 * Robolectric test of sign-in counting. An ad with two sign-ins is stored and marked for signing,
 * then ScoreCallbackAdapter reports it twice, and each report is processed on the main looper. The
 * first report raises the done count to 1. The second removes the ad from Wpers' list and from the
 * stored list, and both reports reach the score listener.
 */
package cc.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	@Test
	public void signinsCountUpThenLeaveTheList() {
		Context context = RuntimeEnvironment.getApplication();
		final ArrayList added = new ArrayList();
		AAManager.setCaltaLorListener(new AAScoreListener() {
			public void addScoreSucceed(AAAppInfo appData) {
				added.add(appData);
			}
		});
		AAAppInfo ad = new AAAppInfo();
		ad.setAdId("7");
		ad.setPackageName("com.example.sign");
		ad.setSigninNum(2);
		ArrayList listed = new ArrayList();
		listed.add(ad);
		AdRecordStore.saveAdInfoList(context, listed, -2);
		AdRecordStore.saveSignin(context, ad);

		Wpers wpers = new Wpers(context);
		ScoreCallbackAdapter callback = new ScoreCallbackAdapter(wpers);
		ArrayList signList = wpers.getSignList(context);
		assertEquals(1, signList.size());

		callback.onAppInfo((AAAppInfo) signList.get(0));
		// Runs the work queued on the main looper before the stored record is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((AAAppInfo) AdRecordStore.getAdInfoList(context).get(0)).getSigninAlreadyNum());

		callback.onAppInfo((AAAppInfo) signList.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wpers.adAppInfoList.isEmpty());
		assertTrue(AdRecordStore.getAdInfoList(context).isEmpty());
		assertEquals(2, added.size());
		// Clears the receiver registration held by the Wpers class, so later tests start without
		// it.
		Wpers.unregisterReceiver();
	}
}
