/*
 * Robolectric tests of the SDK's wire format and local records. They cover DES-encrypted request
 * and reply bodies, ad list parsing, ad identity and ordering, score reply parsing, the stored ad
 * records, and a download against a local HTTP server.
 */
package cc.caltalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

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
		// The update request is Base64 text read with decryptBase64, and the submitted user info
		// is read with decrypt; both use JSON_KEY and must carry this device's UUID as "uu".
		String request = AAManager.buildUpdateScoreParams(context, 50, "ad1");
		JSONObject sent = new JSONObject(DesCipher.decryptBase64(request, AAManager.JSON_KEY));
		assertEquals(AdConfig.getDeviceUuid(context), sent.getString("uu"));
		JSONObject posted = new JSONObject(DesCipher.decrypt(
				AAManager.getSubmitUserInfo(context), AAManager.JSON_KEY));
		assertEquals(AdConfig.getDeviceUuid(context), posted.getString("uu"));

		// a reply long enough for Base64Codec to put spaces in, read as HttpUtil and ScoreTask read it
		String json = "{\"aa\":\"SCORE_WALL\",\"bb\":\"9\",\"cc\":[{\"a\":\"1\",\"c\":\"应用\"}]}";
		// All three steps use DECIPHERING_KEY: the encrypted bytes are decrypted, encrypted again
		// to Base64 text and decrypted once more, and the final text must equal the JSON exactly.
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
		// Of three ads only ad 1 is kept: ad 2, whose b is "2", is dropped as closed, and ad 3 is
		// dropped because its package was installed above. Ad 1's s of "2" becomes its sign-in
		// count.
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
		assertTrue(JsonUtil.parseAdList("", "cc", context).isEmpty()); // an empty reply lists nothing
	}

	@Test
	public void adsWithOneIdAreOneAdAndInstalledOnesSortLast() {
		AAAppInfo a = new AAAppInfo(), b = new AAAppInfo(), c = new AAAppInfo();
		a.setAdId("1");
		// new String gives an equal but distinct status object, so these checks hold only if
		// status is compared with equals.
		a.setAdStaus(new String("INSTALLED"));
		b.setAdId("1");
		b.setAdStaus(new String("INSTALLED"));
		c.setAdId("2");
		// Two ads with id 1 form one set entry and compare as 0; in sorting, installed ad 1 goes
		// after ad 2, which is not installed.
		assertEquals(1, new HashSet<AAAppInfo>(Arrays.asList(a, b)).size());
		assertEquals(0, a.compareTo(b));
		List<AAAppInfo> sorted = new ArrayList<AAAppInfo>(Arrays.asList(a, c));
		Collections.sort(sorted);
		assertEquals(Arrays.asList(c, a), sorted);
	}

	@Test
	public void parseUserScoreInEachMode() {
		String ok = "{\"a\":\"\",\"b\":\"\",\"c\":\"120.8\",\"d\":\"\",\"e\":\"\",\"f\":\"\"}";
		String refused = "{\"a\":\"500006\",\"b\":\"已结束\",\"c\":\"0\",\"d\":\"\",\"e\":\"\",\"f\":\"\"}";
		// Every mode from PARSE_TOTAL_SCORES to PARSE_SIGN_IN_SCORES reads c "120.8" as 120,
		// dropping the fraction, and gives -1 when a holds an error code; mode 9 and a null reply
		// also give -1.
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
		// A saved ad is found by its package name with the status set here, and once it is marked
		// completed the lookup returns null.
		AdRecordStore.updateStatus(context, "5", "INSTALLED");
		assertEquals("INSTALLED", AdRecordStore.getAdInfo(context, "com.example.later").getAdStaus());
		AdRecordStore.markCompleted(context, "5");
		assertNull(AdRecordStore.getAdInfo(context, "com.example.later"));
	}

	@Test
	public void downloadEndsAsTheServersWholeFile() throws Exception {
		byte[] body = new byte[3000];
		Arrays.fill(body, (byte) 7);
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // sends the whole file, whatever RANGE asks
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		String url = "http://localhost:" + http.getAddress().getPort() + "/whole.apk";
		File file = new File(context.getFilesDir(), "whole.apk");
		try {
			// The 1000-byte partial file must end as exactly the 3000 served bytes, not the
			// partial bytes plus the whole body; a second case then checks that a full-length file
			// of zeros is also replaced.
			Files.write(file.toPath(), Arrays.copyOf(body, 1000)); // a download broken off
			new DownloadTask(context, "w1", url, "整包", "").downloadFile(url);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			Files.write(file.toPath(), new byte[body.length]); // all its bytes, yet no valid APK
			new DownloadTask(context, "w2", url, "整包", "").downloadFile(url);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		} finally {
			http.stop(0);
		}
	}
}
