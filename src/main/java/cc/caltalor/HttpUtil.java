/*
 * Sends requests to the ad server in two ways. requestAd issues a GET carrying every parameter as
 * one URL-encoded "s" value, goes through a proxy host when ProxyUtil supplies one, and passes the
 * reply through DesCipher under either the test key or the normal key. postAd sends raw bytes over
 * Apache HttpClient and decrypts the reply. Both use the shared timeout and return null when the
 * status is not 200.
 */
package cc.caltalor;

import android.content.Context;
import android.content.pm.PackageManager;

import cc.yg.of.scorewall.json.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class HttpUtil {
	static int defaultRetry = 1;
	static long startTime = System.currentTimeMillis();
	/**
	 * Milliseconds, so 30 s; requestAd uses it for both connect and read, postAd only as the
	 * socket read timeout.
	 */
	static int timeout = 30000;

	public static String requestAd(Context c, String url, String params) {
		ByteArrayOutputStream byte_out = null;
		InputStream input = null;
		HttpURLConnection conn = null;
		try {
			// A missing permission is only logged; the request is still attempted.
			if (c.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
				Logger.warn(AAManager.LOG,
						"Cannot request an ad without Internet permissions!  "
								+ "Open manifest.xml and just before the final </manifest> tag add:  "
								+ "<uses-permission android:name=\"android.permission.INTERNET\" />");
			}
			String param = "?s=" + URLEncoder.encode(params, "UTF-8");
			String destFile = url + param;
			String[] proxyData = ProxyUtil.getProxyUrl(c, destFile);
			URL url2 = null;
			// With a proxy, the connection goes to proxyData[0], and proxyData[1] is sent as the
			// X-Online-Host header.
			if (proxyData != null) {
				url2 = new URL(proxyData[0]);
			} else {
				url2 = new URL(destFile);
			}
			Logger.info(AAManager.LOG,
					"The required address  of ad  is " + url + param);
			conn = (HttpURLConnection) url2.openConnection();
			if (proxyData != null) {
				conn.setRequestProperty("X-Online-Host", proxyData[1]);
			}
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"text/html; charset=UTF-8");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Any status other than 200 falls through to return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = conn.getInputStream();
				byte_out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
					byte_out.write(buffer, 0, len);
				}
				byte[] reply = byte_out.toByteArray();
				// Test mode swaps in the test key for both steps; the reply is decrypted,
				// re-encrypted with the same key, and that encrypted string is what callers
				// receive.
				if (AdConfig.isTestMode(c)) {
					String clear_text = DesCipher.decrypt(reply,
							AAManager.TEST_JSON_KEY);
					String result = DesCipher
							.encrypt(clear_text, AAManager.TEST_JSON_KEY);
					conn.disconnect();
					return result;
				}
				String clear_text = DesCipher.decrypt(reply,
						AAManager.DECIPHERING_KEY);
				String result = DesCipher.encrypt(clear_text,
						AAManager.DECIPHERING_KEY);
				conn.disconnect();
				return result;
			}

		} catch (IOException e) {

		} finally {
			// The streams are closed on every path, and close failures are ignored.
			try {
				if (byte_out != null)
					byte_out.close();
			} catch (Exception e) {
			}
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}

		// Reached after an IOException or a non-200 status.
		return null;
	}

	public static String postAd(Context c, String url, byte[] param) {
		// A null body is sent as an empty one.
		if (param == null) {
			param = new byte[] {};
		}
		String reply = null;
		try {
			// In test mode nothing is sent and null is returned.
			if (!AdConfig.isTestMode(c)) {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setIntParameter(
						HttpConnectionParams.SO_TIMEOUT, timeout);
				HttpPost httppost = new HttpPost(url);
				ByteArrayEntity reqEntity = new ByteArrayEntity(param);
				httppost.addHeader("Content-Type", "text/html");
				httppost.setEntity(reqEntity);
				HttpResponse httpResponse = client.execute(httppost);
				Logger.debug("状态码：" + httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream result = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = result.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					byte[] replyBytes = baos.toByteArray();
					baos.close();
					result.close();
					reply = DesCipher.decrypt(replyBytes, AAManager.DECIPHERING_KEY);
					client.getConnectionManager().shutdown();

				}
			}
		} catch (IOException e) {
			// Rethrows the IOException without wrapping it, so callers receive the checked
			// exception although postAd does not declare it.
			throw sneakyThrow(e);
		}
		return reply;
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at run time, so the cast does nothing and any Throwable, checked or not, is
		// thrown as-is.
		throw (T) thrown;
	}

}
