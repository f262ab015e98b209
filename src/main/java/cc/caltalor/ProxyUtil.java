package cc.caltalor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ProxyUtil {

	public static String[] replaceUrlHost(String url, String newHost) {
		int n = url.indexOf("//") + 2;
		int n2 = url.indexOf('/', n);
		if (n2 != -1) {
			return new String[] {
					url.substring(0, n) + newHost + url.substring(n2),
					url.substring(n, n2) };
		} else {
			return null;
		}
	}
	public static String[] getProxyUrl(Context c, String url) {
		String[] proxyUrl = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo i = cm.getActiveNetworkInfo();
			String type = i.getTypeName().toLowerCase();
			if (!"wifi".equals(type)) {
				String host = i.getExtraInfo().toLowerCase();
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
