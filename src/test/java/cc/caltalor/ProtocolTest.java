package cc.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void requestAndReplyRoundTrip() throws Exception {
		String request = AAManager.buildUpdateScoreParams(context, 50, "ad1");
		JSONObject sent = new JSONObject(DesCipher.decryptBase64(request, AAManager.JSON_KEY));
		assertEquals(AdConfig.getDeviceUuid(context), sent.getString("uu"));
		JSONObject posted = new JSONObject(DesCipher.decrypt(
				AAManager.getSubmitUserInfo(context), AAManager.JSON_KEY));
		assertEquals(AdConfig.getDeviceUuid(context), posted.getString("uu"));

		// a reply long enough for Base64Codec to put spaces in, read as HttpUtil2 and ScoreTask read it
		String json = "{\"aa\":\"SCORE_WALL\",\"bb\":\"9\",\"cc\":[{\"a\":\"1\",\"c\":\"应用\"}]}";
		byte[] reply = DesCipher.encryptToBytes(json, AAManager.DECIPHERING_KEY);
		String clear = DesCipher.decrypt(reply, AAManager.DECIPHERING_KEY);
		String handedOn = DesCipher.encrypt(clear, AAManager.DECIPHERING_KEY);
		assertEquals(json, DesCipher.decryptBase64(handedOn, AAManager.DECIPHERING_KEY));
	}

	@Test
	public void parseAdListDropsClosedAndInstalledAds() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(context.getPackageManager()).installPackage(installed);
		String json = "{\"cc\":[{\"a\":\"1\",\"b\":\"1\",\"c\":\"新应用\",\"h\":\"http://x/a.apk\",\"m\":\"com.example.fresh\",\"s\":\"2\"},"
				+ "{\"a\":\"2\",\"b\":\"2\",\"m\":\"com.example.closed\"},"
				+ "{\"a\":\"3\",\"b\":\"1\",\"m\":\"com.example.installed\"}]}";
		ArrayList list = JsonUtil.parseAdList(json, "cc", context);
		assertEquals(1, list.size());
		AAAppInfo info = (AAAppInfo) list.get(0);
		assertEquals("1", info.getAdId());
		assertEquals("新应用", info.getAdName());
		assertEquals("http://x/a.apk", info.getAdDownloadUrl());
		assertEquals(2, info.getSigninNum());
	}

	@Test
	public void parseUserScoreInEachMode() {
		String ok = "{\"a\":\"\",\"b\":\"\",\"c\":\"120.8\",\"d\":\"\",\"e\":\"\",\"f\":\"\"}";
		String refused = "{\"a\":\"500006\",\"b\":\"已结束\",\"c\":\"0\",\"d\":\"\",\"e\":\"\",\"f\":\"\"}";
		for (int mode = AAManager.PARSE_TOTAL_SCORES; mode <= AAManager.PARSE_SIGN_IN_SCORES; mode++) {
			assertEquals(120, AAManager.parseUserScore(ok, mode));
			assertEquals(-1, AAManager.parseUserScore(refused, mode));
		}
		assertEquals(-1, AAManager.parseUserScore(ok, 9));
		assertEquals(-1, AAManager.parseUserScore(null, AAManager.PARSE_TOTAL_SCORES));
	}

	@Test
	public void installedPackageFindsItsAdUntilCompleted() {
		AAAppInfo ad = new AAAppInfo();
		ad.setAdId("5");
		ad.setPackageName("com.example.later");
		ArrayList list = new ArrayList();
		list.add(ad);
		AdRecordStore.saveAdInfoList(context, list, -2);
		AdRecordStore.updateStatus(context, "5", "INSTALLED");
		assertEquals("INSTALLED", AdRecordStore.getAdInfo(context, "com.example.later").getAdStaus());
		AdRecordStore.markCompleted(context, "5");
		assertNull(AdRecordStore.getAdInfo(context, "com.example.later"));
	}
}
