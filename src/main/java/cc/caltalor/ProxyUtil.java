/*
 * Rewrites request URLs so they go through carrier WAP gateway proxies when the phone is on a
 * mobile connection.
 */
package cc.caltalor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ProxyUtil {

	public static String[] replaceUrlHost(String url, String newHost) {
		int hostStart = url.indexOf("//") + 2;
		int hostEnd = url.indexOf('/', hostStart);
		if (hostEnd != -1) {
			return new String[] {
					url.substring(0, hostStart) + newHost + url.substring(hostEnd),
					url.substring(hostStart, hostEnd) };
		} else {
			return null;
		}
	}
	/**
	 * Returns null on Wi-Fi, for other APN names, or when any lookup throws (for example, when
	 * there is no active network).
	 */
	public static String[] getProxyUrl(Context c, String url) {
		String[] proxyUrl = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			String type = info.getTypeName().toLowerCase();
			if (!"wifi".equals(type)) {
				String host = info.getExtraInfo().toLowerCase();
				if ("cmwap".equalsIgnoreCase(host)
						|| "uniwap".equalsIgnoreCase(host)) {
					proxyUrl = replaceUrlHost(url, "10.0.0.172:80");
				} else if ("ctwap".equalsIgnoreCase(host)) {
					proxyUrl = replaceUrlHost(url, "10.0.0.200:80");
				}
			}
		} catch (Exception e) {
		}
		return proxyUrl;
	}
}
