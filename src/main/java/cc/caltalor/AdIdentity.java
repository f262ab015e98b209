package cc.caltalor;

import android.content.Context;
import android.net.wifi.WifiManager;

class AdIdentity {

	/**
	 * @return "mac#location": the wifi MAC address and the location that
	 *         LocationFetcher stored; "" when both are unknown.
	 */
	static String getIdentity(Context context) {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		if (mac == null) {
			mac = "";
		}
		String location = AdConfig.getPref(context, "location", "locationdataNew");
		if (location == null || "".equals(location)) {
			return mac;
		}
		return mac + "#" + location;
	}
}
