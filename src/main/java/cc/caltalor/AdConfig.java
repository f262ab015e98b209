/*
 * Gathers device, network, locale and app facts for ad requests, reads the SDK settings from the
 * application's manifest meta-data, and wraps the app-private SharedPreferences that other classes
 * use by file name, such as "CaltaLor" for the device uuid and "UserId" for the user id. Each
 * telephony or network read catches any exception and yields "", so a missing permission or
 * service never stops a request from being built. The remaining helpers show a toast or dialog,
 * log, check storage and network, validate APK files and produce random numbers and dates, and
 * none of them keeps state of its own.
 */
package cc.caltalor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cc.yg.of.scorewall.json.Logger;
import cc.yg.of.scorewall.json.ResponseChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and app facts sent with requests, the SDK's preferences and small
 * helpers. A fact the platform refuses is "".
 */
class AdConfig {
	/** Client type sent with requests. */
	static int clientType = 1;

	// application meta-data names in AndroidManifest.xml
	static final String META_PUBLISHER_ID = "AA_PUBLISHER_ID";
	static final String META_TEST_MODE = "AA_TEST_MODE";
	static final String META_CHANNEL = "AA_CHANNEL";

	/**
	 * Looks up the application's meta-data Bundle; callers always get a Bundle, an empty one when
	 * the package is not found or declares no meta-data, so their get calls need no null check.
	 */
	private static Bundle getMetaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (data != null) {
				return data;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return new Bundle();
	}

	/** @return the publisher id from the manifest, or null when not set */
	static String getPublisherId(Context context) {
		// Uses get rather than getString because the platform stores a numeric manifest value as
		// an Integer; toString turns an id written as 12345 into "12345".
		Object id = getMetaData(context).get(META_PUBLISHER_ID);
		return id == null ? null : id.toString();
	}

	static boolean isTestMode(Context context) {
		// Bundle.getBoolean returns the default false when the key is absent or holds a
		// non-boolean value.
		return getMetaData(context).getBoolean(META_TEST_MODE, false);
	}

	static String getChannel(Context context) {
		Object channel = getMetaData(context).get(META_CHANNEL);
		// Unlike the publisher id, a missing channel comes back as "" rather than null.
		return channel == null ? "" : channel.toString();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	static String getDeviceId(Context context) {
		try {
			// A denied phone-state permission or a null telephony service ends up in the catch and
			// gives "".
			return orEmpty(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	static String getAndroidId(Context context) {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	/** A random id made once and kept in the preferences. */
	static String getDeviceUuid(Context context) {
		// getPref returns "" for a missing key, so the first call makes a random UUID and stores
		// it; later calls return that same value until the app's data is cleared.
		String uuid = getPref(context, "CaltaLor", "uuid");
		if (ResponseChecker.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setPref(context, "CaltaLor", "uuid", uuid);
		}
		return uuid;
	}

	/** @return the name of the network operator */
	static String getOperator(Context context) {
		try {
			return orEmpty(telephony(context).getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	/** @return the SIM operator code (MCC+MNC) */
	static String getCarrier(Context context) {
		try {
			return orEmpty(telephony(context).getSimOperator());
		} catch (Exception e) {
			return "";
		}
	}

	static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Size in pixels for the current orientation, e.g. "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	static String getLanguage(Context context) {
		// Comes from the process default locale; the context argument is not read, and neither is
		// it in the country and time-zone getters below.
		return Locale.getDefault().getLanguage();
	}

	static String getCountry(Context context) {
		return Locale.getDefault().getCountry();
	}

	static String getTimeZone(Context context) {
		return TimeZone.getDefault().getID();
	}

	/** @return the type of the active network, "" when there is none */
	static String getNetworkInfo(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives ""; otherwise the platform's type name, such as "WIFI" or
			// "MOBILE".
			return info == null ? "" : orEmpty(info.getTypeName());
		} catch (Exception e) {
			return "";
		}
	}

	static String getPhoneParams(Context context) {
		// Four values joined by commas in a fixed order: brand, manufacturer, product, SDK level.
		return Build.BRAND + "," + Build.MANUFACTURER + "," + Build.PRODUCT + ","
				+ Build.VERSION.SDK_INT;
	}

	/** @return the installed package names, each followed by "," */
	static String getInstalledApps(Context context) {
		// Every name gets a trailing comma, so two packages give "a,b," and no packages give "".
		StringBuffer names = new StringBuffer();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			names.append(info.packageName).append(",");
		}
		return names.toString();
	}

	static String getPref(Context context, String file, String key) {
		// A missing key reads as "", never null.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	static void setPref(Context context, String file, String key, String value) {
		// commit writes synchronously, so the value is on disk before the call returns, at the
		// cost of blocking the calling thread.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	static void setPref(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	static long getLongPref(Context context, String file, String key) {
		// A missing key reads as 0.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
	}

	static void putLongPref(Context context, String file, String key, long value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putLong(key, value).commit();
	}

	/** @return whether a user id was set with AAManager.setUserID */
	static boolean isLoggedIn(Context context) {
		// True only when the "UserId" preferences hold a non-empty "user_id".
		return ResponseChecker.isNotEmpty(getPref(context, "UserId", "user_id"));
	}

	static void showLoginPrompt(Context context) {
		Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
	}

	static void logError(String msg) {
		Logger.error(AAManager.LOG, msg);
	}

	static boolean isNetworkAvailable(Context context) {
		// Unlike getNetworkInfo there is no catch here, so an exception from the connectivity
		// service reaches the caller.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean isSdCardSpaceLow(int mb) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting to long before multiplying keeps the product from overflowing int, e.g.
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
		long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		// The threshold is also computed in long: mb = 10 gives 10,485,760 bytes.
		return free < mb * 1024L * 1024L;
	}

	/** @return whether the file is an APK the package manager can read */
	static boolean isApkValid(Context context, String path) {
		// getPackageArchiveInfo returns null when the file is missing or cannot be parsed as a
		// package.
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	static void showDialog(Context context, String title, String msg,
			boolean cancelable) {
		// AlertDialog dismisses itself on any button press, so the single positive button closes
		// the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton("确定", new ClickNoopListener()).show();
	}

	/** @return a number from min up to, not including, max */
	static int randomInt(int min, int max) {
		// max must be greater than min or nextInt throws IllegalArgumentException; randomInt(3, 7)
		// gives 3, 4, 5 or 6.
		return min + new Random().nextInt(max - min);
	}

	/** @return today as yyyy-MM-dd */
	static String currentDate() {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
