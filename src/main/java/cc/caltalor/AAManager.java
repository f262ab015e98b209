/*
 * Builds the encrypted request payloads the offer wall sends to its server, and provides the
 * public calls to initialise, read points, spend points and open the wall. Each builder gathers
 * device, network and publisher details from AdConfig and AdIdentity into a HashMap, encodes it to
 * JSON with MapJsonEncoder and encrypts it with DesCipher under JSON_KEY, returning a string or
 * bytes. Points live in the "CaltaLor" preferences; getUserCaltaLor starts a background
 * ScoreRequestThread and reads the stored value at once, so the number returned can lag the
 * server. Listeners and the context are static fields shared across threads, and getContext stays
 * null until init runs.
 */
package cc.caltalor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;

import cc.yg.of.scorewall.callback.OfferType;
import cc.yg.of.scorewall.callback.ResultCallback;
import cc.yg.of.scorewall.callback.StatusCallback;
import cc.yg.of.wls.json.KeyProvider;
import cc.yg.of.scorewall.json.Logger;
import cc.yg.of.scorewall.json.MapJsonEncoder;
import cc.yg.of.scorewall.json.ResponseChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the offer wall: initialisation, points and the encrypted
 * request parameters.
 */
public class AAManager {

	// Tag Log
	static final String LOG = "ddle";
	
	// SDK version date
	static final String SDK_VERSION_DATE ="";

	// Tag SBLOG
	static final String SBLOG = "submitInfo";

	/**
	 * Click action: start.
	 */
	static final int CLICKACTION_START = 1;

	/**
	 * Click action: eraser.
	 */
	static final int CLICKACTION_ERASER = 2;

	/**
	 * Click action: get points.
	 */
	static final int CLICKACTION_GETPOINT = 3;

	static final int CLICKACTION_ERASEAD = 4;

	/**
	 * Parse mode: total points.
	 */
	static final int PARSE_TOTAL_SCORES = 1;

	/**
	 * Parse mode: points added or subtracted.
	 */
	static final int PARSE_ADD_OR_MINUS_SCORES = 2;

	/**
	 * Handled by the third case of parseUserScore; it has the same value 3 as
	 * PARSE_SIGN_IN_SCORES, so a caller passing either constant reaches that case.
	 */
	static final int PARSE_ERASER_IS_SHOW = 3;

	/**
	 * Parse mode: sign-in points.
	 */
	static final int PARSE_SIGN_IN_SCORES = 3;

	/**
	 * Default points spent by the eraser.
	 */
	static final int DEFAULT_ERASER_POINT = 100;

	/**
	 * Default eraser duration in days.
	 */
	static final int DEFAULT_ERASER_DAY = 30;

	/**
	 * Operating system code sent with requests; 1 is Android.
	 **/
	static int OSNAME = 1;

	/**
	 * Interaction json encryption key
	 */
	static final String JSON_KEY = KeyProvider.getInstance().getKey("",
			"consummateadvert");
	
	
	/**
	 * Obtained by the same call and arguments as JSON_KEY; buildRequestTotalScoreParamString uses
	 * it in place of JSON_KEY when AdConfig.isTestMode is true.
	 */
	static final String TEST_JSON_KEY = KeyProvider.getInstance().getKey("",
			"consummateadvert");

	/**
	 * Data encryption key
	 */
	static final String DECIPHERING_KEY = KeyProvider.getInstance().getKey("",
			"consummateadvert");

	/**
	 * Spending points
	 */
	private static final String SPENDSCORE = "spendScore";

	/**
	 * A user ID
	 */
	private static String user_ID = "";

	/**
	 * Listener for spending points
	 */
	public static ResultCallback spendScoreListener;

	/**
	 * Listener for point updates
	 */
	static AppInfoCallback scoreListener;

	/**
	 * Set by setShowEntranceListener just before it starts ShowEntranceThread; requestShowEntrance
	 * reports its result through handler, not through this field.
	 */
	static StatusCallback showEntranceListener;

	/**
	 * Shared handler; requestShowEntrance sends message 1 to show the entrance and message 0 to
	 * hide it.
	 */
	static Handler handler = new MessageHandler();

	/**
	 * context of the application.
	 */
	private static Context mContext;

	/**
	 * Return current context.
	 * 
	 * @return Context
	 */
	static Context getContext() {
		// Null until init has been called with a non-null context.
		return mContext;
	}

	/**
	 * Builds the encrypted byte payload for a download, install or activation event of one ad. The
	 * security value is the MD5 of mapCoords followed by publisherId, adId, action, devId, Android
	 * ID, mapStatus and packageName in that order; mapStatus and mapCoords are empty locals here,
	 * so only the other fields decide it, and changing their order changes the hash.
	 */
	static byte[] buildInstallParams(Context context, String adId,
			String action, String packageName, String mapDevInfo) {
		final String publisherId = AdConfig.getPublisherId(context);
		String model = android.os.Build.MODEL; // 机型
		String devId = AdConfig.getDeviceId(context);
		// An all-zero device ID, or an emulator whose model is sdk, is sent as 000000 here; some
		// builders below send an empty string in the same case, so the value differs by request.
		if ("000000000000000".equals(devId) || "sdk".equalsIgnoreCase(model)) {
			devId = "000000";
		}
		String devAndroidId = AdConfig.getAndroidId(context);
		String mapStatus = "";
		String mapCoords = "";
		if (model.length() <= 0) {
			model = "";
		}
		String carrier = AdConfig.getOperator(context); // 运营商
		String sysVersion = AdConfig.getOsVersion();// 手机操作系统版本
		String adiden = AdIdentity.getIdentity(context);
		String regmacaddr = "";
		String regxy = "";
		// The identity string is split on '#': the part before is regmacaddr and the part after is
		// regxy, so a#b gives regmacaddr a and regxy b; with no '#' the whole string becomes
		// regmacaddr and regxy stays empty.
		if (!"".equals(adiden)) {
			String v[] = adiden.split("#");
			if (v.length > 1) {
				regmacaddr = v[0];
				regxy = v[1];
			} else {
				regmacaddr = adiden;
			}
			// UTF-8 is always supported by Java, so this catch is never reached in practice; an
			// empty regxy encodes to an empty string.
			try {
				regxy = URLEncoder.encode(regxy, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		String screen = AdConfig.getScreenResolution(context);
		String Language = AdConfig.getLanguage(context);
		StringBuffer sbSecurity = new StringBuffer();
		sbSecurity.append(publisherId).append(adId).append(action)
				.append(devId).append(devAndroidId).append(mapStatus)
				.append(packageName);
		String security = Md5Util.md5(mapCoords + sbSecurity.toString());
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", devId);
		mapParam.put("", devAndroidId);
		mapParam.put("", model);
		mapParam.put("", carrier);
		mapParam.put("", "" + OSNAME);
		mapParam.put("", regxy);
		mapParam.put("", regmacaddr);
		mapParam.put("", screen);
		mapParam.put("", Language);
		mapParam.put("", publisherId);
		mapParam.put("", adId);
		mapParam.put("", sysVersion);
		mapParam.put("", packageName);
		mapParam.put("", mapStatus);
		mapParam.put("", mapDevInfo);
		mapParam.put("", security);
		mapParam.put("", "" + AdConfig.clientType);
		mapParam.put("", action);
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", getUserID(context));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("aa", AdConfig.getNetworkInfo(context));//网络信息
		mapParam.put("", AdConfig.getTimeZone(context));//时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		mapParam.put("phoneParms", AdConfig.getPhoneParams(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		// The map is cleared after encoding because only the JSON string is used from here on.
		mapParam.clear();
		// The log line encrypts the JSON a second time, apart from the bytes returned below.
		Logger.log("","下载安装 激活 json: " + json
				+ " encypt: " + DesCipher.encrypt(json, JSON_KEY));

		return DesCipher.encryptToBytes(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted string for a total-points request, with ctThis sent as a decimal
	 * string. It throws IllegalStateException when the publisher ID is null, before any map is
	 * built. checkCode is the MD5 of publisherId, devId and package name; devId is blanked first
	 * for all-zero IDs and emulators, so the hash uses the blanked value.
	 */
	static String buildRequestTotalScoreParamString(Context context,
			int ctThis, String mapDevInfo) {
		final String model = android.os.Build.MODEL; // 机型
		String devId = AdConfig.getDeviceId(context);
		if ("000000000000000".equals(devId) || "sdk".equalsIgnoreCase(model)) {
			devId = "";
		}
		// 应用开发商ID 
		final String publisherId = AdConfig.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher "
							+ "ID assigned from www.DD.com.  Either add it to AndroidManifest.xml "
							+ "under the <application> tag or call AdManager.setPublisherId().");
		}
		String apppackName = context.getPackageName();
		String checkCode = Md5Util.md5(publisherId + devId + apppackName);
		String adiden = AdIdentity.getIdentity(context);
		String regxy = "";
		String regmacaddr = "";
		// Display density is sent as its float text, for example 2.0 on a screen with density 2.
		float density = context.getResources().getDisplayMetrics().density;
		if (!"".equals(adiden)) {
			String v[] = adiden.split("#");
			if (v.length > 1) {
				regmacaddr = v[0];
				String xy = v[1];
				String xy_v[] = xy.split(",");
				// Unlike the other builders, the coordinate part is cut: it is split on a comma
				// and each of the first two pieces is cut to two characters, so 12.34,56.78
				// becomes 12,56. A piece shorter than two characters, or a value with no comma,
				// makes this line throw.
				regxy = xy_v[0].substring(0, 2) + "," + xy_v[1].substring(0, 2);
			} else {
				regmacaddr = adiden;
			}
			try {
				regxy = URLEncoder.encode(regxy, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		String locations = "";
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", publisherId);
		// The model here has its spaces removed, while the other builders send Build.MODEL as it
		// is.
		mapParam.put("", Build.MODEL.replaceAll(" ", ""));
		mapParam.put("", "1");
		mapParam.put("", locations);
		mapParam.put("", devId);
		mapParam.put("", AdConfig.getAndroidId(context));
		mapParam.put("", checkCode);
		mapParam.put("", regxy);
		mapParam.put("", apppackName);
		mapParam.put("", density + "");
		mapParam.put("", regmacaddr);
		mapParam.put("", "0");
		mapParam.put("", ctThis + "");
		mapParam.put("", "1");
		mapParam.put("", mapDevInfo);
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("", AdConfig.getLanguage(context));// 当前的语言
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		mapParam.put("phoneParms", AdConfig.getPhoneParams(context));

		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		String encypt = null;
		// Test mode encrypts with TEST_JSON_KEY and writes no log line; otherwise the JSON is
		// logged and encrypted with JSON_KEY.
		if(AdConfig.isTestMode(context)){
			encypt = DesCipher.encrypt(json, TEST_JSON_KEY);	
		}else{
			Logger.log("","" + json + " encypt: "
					+ DesCipher.encrypt(json, JSON_KEY));
			encypt = DesCipher.encrypt(json, JSON_KEY);
		}
		return encypt;
	}

	/**
	 * Builds a smaller encrypted total-points payload with devInfo passed through. The device ID
	 * is sent raw, without the all-zero or emulator replacement the other builders apply. A null
	 * publisher ID throws IllegalStateException before any work.
	 */
	static String buildRequestTotalScoreParams(Context context,
			String devInfo) {
		final String publisherId = AdConfig.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher "
							+ "ID assigned from www.DD.com.  Either add it to AndroidManifest.xml "
							+ "under the <application> tag or call AdManager.setPublisherId().");
		}
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", publisherId);
		mapParam.put("", AdConfig.getDeviceId(context));
		mapParam.put("", AdConfig.getAndroidId(context));
		mapParam.put("", devInfo);
		mapParam.put("", "");
		mapParam.put("", context.getPackageName());
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		return DesCipher.encrypt(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted sign-in points payload carrying the caller's total, the step amount and
	 * a caller-supplied checkCode, with both numbers sent as decimal strings. It also sends the
	 * user ID from getUserID and throws IllegalStateException when no publisher ID is set.
	 */
	static String buildSigninScoreParams(Context context, int totalscore,
			String checkCode, int stepScore) {
		final String publisherId = AdConfig.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher "
							+ "ID assigned from www.DD.com.  Either add it to AndroidManifest.xml "
							+ "under the <application> tag or call AdManager.setPublisherId().");
		}
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", publisherId);
		mapParam.put("", AdConfig.getDeviceId(context));
		mapParam.put("", AdConfig.getAndroidId(context));
		mapParam.put("", "0");
		mapParam.put("", "");
		mapParam.put("", context.getPackageName());
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", getUserID(context));
		mapParam.put("", checkCode);
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("", totalscore + "");
		mapParam.put("", stepScore + "");
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		Logger.log("","签到增加积分 json: " + json + " encypt: "
				+ DesCipher.encrypt(json, JSON_KEY));
		return DesCipher.encrypt(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted byte payload for a ROM version and market type. Its security value is
	 * the MD5 of channel, devId, Android ID, devInfo and romVersion joined in that order; devInfo
	 * is an empty local, so channel, devId, Android ID and romVersion decide it. No publisher ID
	 * is read here.
	 */
	static byte[] buildUpRomParams(Context context,
			String romVersion, String marketType, String mapStatus) {
		String channel = AdConfig.getChannel(context);
		String model = android.os.Build.MODEL; // 机型
		String devId = AdConfig.getDeviceId(context);
		if ("000000000000000".equals(devId) || "sdk".equalsIgnoreCase(model)) {
			devId = "";
		}
		String devAndroidId = AdConfig.getAndroidId(context);
		String devInfo = "";
		String mapCoords = "";
		if (model.length() <= 0) {
			model = "";
		}
		String carrier = AdConfig.getOperator(context); // 运营商
		String sysVersion = AdConfig.getOsVersion();// 手机操作系统版本
		String adiden = AdIdentity.getIdentity(context);
		String regmacaddr = "";
		String regxy = "";
		if (!"".equals(adiden)) {
			String v[] = adiden.split("#");
			if (v.length > 1) {
				regmacaddr = v[0];
				regxy = v[1];
			} else {
				regmacaddr = adiden;
			}
			try {
				regxy = URLEncoder.encode(regxy, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		String screen = AdConfig.getScreenResolution(context);
		String Language = AdConfig.getLanguage(context);
		StringBuffer sbSecurity = new StringBuffer();
		sbSecurity.append(channel).append(devId).append(devAndroidId)
				.append(devInfo).append(romVersion);
		String security = Md5Util.md5(sbSecurity.toString());
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", channel);
		mapParam.put("", devId);
		mapParam.put("", devAndroidId);
		mapParam.put("", model);
		mapParam.put("", carrier);
		mapParam.put("", "" + OSNAME);
		mapParam.put("", sysVersion);
		mapParam.put("", regmacaddr);
		mapParam.put("", screen);
		mapParam.put("", Language);
		mapParam.put("", mapCoords);
		mapParam.put("", romVersion);
		mapParam.put("", regxy);
		mapParam.put("", security);
		mapParam.put("", "3.3.0");
		mapParam.put("", marketType);
		mapParam.put("", mapStatus);
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();

		return DesCipher.encryptToBytes(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted update request parameters.
	 * 
	 * @param context
	 *            The context.
	 * @return The encrypted request string.
	 */

	static String buildUpdateParams(Context context, PackageInfo packInfo) {
		// A null publisher ID throws before the map is built; packInfo is then read for package
		// name, version name and version code, so it must not be null.
		final String publisherId = AdConfig.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher "
							+ "ID assigned from www.DD.com.  Either add it to AndroidManifest.xml "
							+ "under the <application> tag or call AdManager.setPublisherId().");
		}
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", "");
		mapParam.put("", publisherId);
		mapParam.put("", packInfo.packageName);
		mapParam.put("", packInfo.versionName);
		// versionCode is sent as decimal text, for example 12 becomes "12".
		mapParam.put("", String.valueOf(packInfo.versionCode));
		mapParam.put("", "1");
		mapParam.put("", String.valueOf(AdConfig.clientType));
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		Logger.log("","" + json + " encypt: "
				+ DesCipher.encrypt(json, JSON_KEY));
		return DesCipher.encrypt(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted payload reporting a new total with the caller's checkCode; it matches
	 * buildSigninScoreParams without the step amount and throws IllegalStateException on a null
	 * publisher ID.
	 */
	static String buildUpdateScoreParams(Context context,
			int totalscore, String checkCode) {
		final String publisherId = AdConfig.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher "
							+ "ID assigned from www.DD.com.  Either add it to AndroidManifest.xml "
							+ "under the <application> tag or call AdManager.setPublisherId().");
		}
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", publisherId);
		mapParam.put("", AdConfig.getDeviceId(context));
		mapParam.put("", AdConfig.getAndroidId(context));
		mapParam.put("", "0");
		mapParam.put("", "");
		mapParam.put("", context.getPackageName());
		mapParam.put("", totalscore + "");
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", getUserID(context));
		mapParam.put("", checkCode);
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		Logger.log("","" + json + " encypt: "
				+ DesCipher.encrypt(json, JSON_KEY));
		return DesCipher.encrypt(json, JSON_KEY);
	}

	
	/**
	 * Builds the encrypted byte payload listing the installed apps from AdConfig. checkCode is
	 * computed before the device ID is replaced, so it hashes the raw ID while the map carries
	 * 000000 for all-zero IDs or emulators.
	 */
	static byte[] getAlreadyInstalled(Context context) {
		String deviceId = AdConfig.getDeviceId(context);
		String andId = AdConfig.getAndroidId(context);
		String strCt = AdConfig.getPublisherId(context);
		String checkCode = Md5Util.md5(strCt + deviceId
				+ context.getPackageName());
		final String model = android.os.Build.MODEL; // 机型
		if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(model)) {
			deviceId = "000000";
		}
		String installedapps = AdConfig.getInstalledApps(context);
		// drop the trailing separator
		if (installedapps.length() > 0) {
			installedapps = installedapps
					.substring(0, installedapps.length() - 1);
		}

		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", deviceId);
		mapParam.put("", andId);
		mapParam.put("", checkCode);
		mapParam.put("", "" + OSNAME);
		mapParam.put("", installedapps);
		mapParam.put("", String.valueOf(AdConfig.clientType));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		return DesCipher.encryptToBytes(json, JSON_KEY);
	}

	/**
	 * Builds an encrypted payload of two fixed values and the country; it reads no publisher or
	 * device details.
	 */
	static String getFuncInfo(Context context) {
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", "0");
		mapParam.put("", "1");
		mapParam.put("", AdConfig.getCountry(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		return DesCipher.encrypt(json, JSON_KEY);

	}

	/**
	 * Returns the unit name saved by setPointUnit; a missing or empty entry gives an empty string.
	 */
	static String getPointUnit(Context context) {
		String pointUnit = AdConfig.getPref(context, "CaltaLor", "unit");
		if (pointUnit == null || "".equals(pointUnit)) {
			return "";// 默认
		} else {
			return pointUnit;
		}
	}

	/**
	 * 获取用户当前的积分
	 * 
	 * @param context
	 * @return AdScore返回当前的金币
	 */
	public static int getPoints(Context context) {
		// Delegates to getUserCaltaLor, so every call also starts a background refresh of the
		// total.
		return AAManager.getUserCaltaLor(context);
	}

	/**
	 * Builds the encrypted publisher ID and country payload used by requestShowEntrance; unlike
	 * the points builders it does not reject a null publisher ID.
	 */
	private static String getShowEntrance(Context context) {
		String ct = AdConfig.getPublisherId(context);
		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", ct);
		mapParam.put("", AdConfig.getCountry(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		Logger.log("","ShowEntrance json: " + json + " encypt: "
				+ DesCipher.encrypt(json, JSON_KEY));
		return DesCipher.encrypt(json, JSON_KEY);
	}

	/**
	 * Builds the encrypted byte payload describing the device and host app, tagged with
	 * OfferType.OFFER's code. The device ID is replaced by 000000 when it is empty or the model is
	 * sdk, a different test from the all-zero check in the other builders.
	 */
	protected static byte[] getSubmitUserInfo(Context context) {
		String adiden = AdIdentity.getIdentity(context);
		String regmacaddr = "";
		String regxy = "";
		if (!"".equals(adiden)) {
			String v[] = adiden.split("#");
			if (v.length > 1) {
				regmacaddr = v[0];
				regxy = v[1];
			} else {
				regmacaddr = adiden;
			}
			try {
				regxy = URLEncoder.encode(regxy, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		String model = android.os.Build.MODEL; // 机型
		String deviceId = AdConfig.getDeviceId(context);
		if ("".equals(deviceId) || "sdk".equalsIgnoreCase(model)) {
			deviceId = "000000";
		}
		String screen = AdConfig.getScreenResolution(context);
		String Language = AdConfig.getLanguage(context);
		String devandroidId = AdConfig.getAndroidId(context);
		String carrier = AdConfig.getOperator(context);
		String publisherID = AdConfig.getPublisherId(context);
		String k = "";
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", deviceId);
		mapParam.put("", devandroidId);
		mapParam.put("", model);
		mapParam.put("", carrier);
		mapParam.put("", "" + OSNAME);
		mapParam.put("", regxy);
		mapParam.put("", regmacaddr);
		mapParam.put("", screen);
		mapParam.put("", Language);
		mapParam.put("", context.getPackageName());
		mapParam.put("", publisherID);
		mapParam.put("", OfferType.OFFER.getCode() + "");
		mapParam.put("", k);
		mapParam.put("", AdConfig.clientType + "");
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();
		return DesCipher.encryptToBytes(json, JSON_KEY);
	}

	/**
	 * 获取用户当前的积分
	 * 
	 * @param context
	 * @return 返回当前的金币
	 */
	static int getUserCaltaLor(Context context) {
		// A ScoreRequestThread for the total is started first, but the stored score is read right
		// away without waiting, so the returned value is whatever an earlier refresh saved. Each
		// call also resets testscore to 0.
		int score = 0;
		setUserCaltaLor(context, 0, PARSE_TOTAL_SCORES, true, new AAAppInfo(), null, null);
		String scoreStr = AdConfig.getPref(context, "CaltaLor", "score");
		AdConfig.setPref(context, "CaltaLor", "testscore", "0");
		if (scoreStr != null && !"".equals(scoreStr)) {
			// A non-numeric stored score makes Integer.parseInt throw NumberFormatException; a
			// negative stored value is ignored and 0 is returned.
			int intscore = Integer.parseInt(scoreStr);
			if (intscore >= 0) {
				score = intscore;
			}
		}
		return score;
	}

	/**
	 * Builds the encrypted byte payload for one click action on an ad. strCtThis is the MD5 of
	 * publisher ID, device ID and package name, and security is the MD5 of a long fixed-order
	 * concatenation, so changing or reordering any field such as Language or locations changes it.
	 * A null locations is joined as the text null in the hash but sent as an empty string in the
	 * map.
	 */
	static byte[] buildAdActionParams(Context context, String randomCode, String adId,
			int clickAction, int adType, String locations, int devInfo,
			String devType) {
		String adiden = AdIdentity.getIdentity(context);
		String regmacaddr = "";
		String regxy = "";
		if (!"".equals(adiden)) {
			String v[] = adiden.split("#");
			if (v.length > 1) {
				regmacaddr = v[0];
				regxy = v[1];
			} else {
				regmacaddr = adiden;
			}
			try {
				regxy = URLEncoder.encode(regxy, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		String phonemodel = android.os.Build.MODEL; // 机型
		// Build.MODEL is guarded for null here, while the other builders use it directly.
		if (phonemodel == null) {
			phonemodel = "";
		}
		String model = phonemodel;
		String deviceId = AdConfig.getDeviceId(context);
		// The device ID is blanked before both hashes below are computed, so they use the blanked
		// value.
		if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(model)) {
			deviceId = "";
		}
		String andId = AdConfig.getAndroidId(context);
		String carrier = AdConfig.getOperator(context);
		String sysVersion = AdConfig.getOsVersion();
		String screen = AdConfig.getScreenResolution(context);
		String Language = AdConfig.getLanguage(context);
		String strCt = AdConfig.getPublisherId(context);
		String ap = context.getPackageName();
		String strCtThis = Md5Util.md5(strCt + deviceId + ap);

		String security = Md5Util.md5(strCt + adId + clickAction + deviceId
				+ andId + phonemodel + carrier + OSNAME + sysVersion + regmacaddr
				+ screen + Language + locations + "" + strCtThis + "");

		HashMap<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("", deviceId);
		mapParam.put("", andId);
		mapParam.put("", model);
		mapParam.put("", carrier);
		mapParam.put("", "" + OSNAME);
		mapParam.put("", regxy);
		mapParam.put("", regmacaddr);
		mapParam.put("", screen);
		mapParam.put("", Language);
		mapParam.put("", sysVersion);
		mapParam.put("", randomCode);
		mapParam.put("", strCt);
		mapParam.put("", adId);
		mapParam.put("", clickAction + "");
		mapParam.put("", locations == null ? "" : locations);
		mapParam.put("", "" + 0);
		mapParam.put("", strCtThis);
		mapParam.put("", "");
		mapParam.put("", adType + "");
		mapParam.put("", security);
		mapParam.put("", AdConfig.clientType+"");
		mapParam.put("", devInfo + "");
		mapParam.put("", devType);
		mapParam.put("", "3.3.0");
		mapParam.put("", AdConfig.getCountry(context));
		mapParam.put("aa", getUserID(context));
		mapParam.put("", AdConfig.getCarrier(context));
		mapParam.put("", AdConfig.getNetworkInfo(context));// 当前网络
		mapParam.put("", AdConfig.getTimeZone(context));// 当前时区
		mapParam.put("uu", AdConfig.getDeviceUuid(context));
		mapParam.put("phoneParms", AdConfig.getPhoneParams(context));
		String json = MapJsonEncoder.toJsonString(mapParam);
		mapParam.clear();

		Logger.log("","" + json + " encypt: "
				+ DesCipher.encrypt(json, JSON_KEY));
		return DesCipher.encryptToBytes(json, JSON_KEY);
	}

	/**
	 * Prefers the user ID saved in preferences; when ResponseChecker reports it empty, falls back
	 * to the in-memory value from setUserID, which starts as an empty string.
	 */
	private static String getUserID(Context context) {
		String userId = AdConfig.getPref(context, "UserId", "user_id");
		if (!ResponseChecker.isNotEmpty(userId)) {
			userId = user_ID;
		}
		return userId;
	}

	/**
	 * Initialize the SDK.
	 * <p>
	 * Stores the application context and, when logged in, requests the
	 * user's current points.
	 * 
	 * @param context
	 *            Application Context.
	 */
	public static void init(Context context) {
		// context instanceof Context is false only when context is null, so this branch rejects a
		// null context by logging an error.
		if (context instanceof Context) {
			mContext = context;
			AdRecordStore.init(context);
			// The points refresh runs only for a logged-in user.
			if (AdConfig.isLoggedIn(context)) {
				setUserCaltaLor(context, 0, PARSE_TOTAL_SCORES, true, new AAAppInfo(),
						null, null);
			}
		} else {
			AdConfig.logError("the parameter \"context\" is error in AdManager.init(Context context) method !");
		}

		// This runs whether or not the context was accepted above.
		AdConfig.getScreenResolution(context);
	}

	/**
	 * Parses a points value out of a server result.
	 * 
	 * @param result
	 * @param intoken
	 * @return the points, or -1 if the result does not match
	 */
	static int parseUserScore(String result, int intoken) {
		// The result is split by JsonUtil.parseFields; a match needs an empty first field and
		// enough fields, then the third field is parsed as a float and truncated, so 12.9 gives
		// 12. Null fields, too few fields or an unhandled mode give -1, and a non-numeric third
		// field throws NumberFormatException.
		String[] strparadet = JsonUtil.parseFields(result);// 解析result;
		if (strparadet != null) {
			switch (intoken) {
			case PARSE_TOTAL_SCORES:
				// Total mode needs at least four fields although only the third is read; the other
				// modes need three.
				if ("".equals(strparadet[0]) && strparadet.length >= 4) {
					return (int) Float.parseFloat(strparadet[2]);
				}
				break;

			case PARSE_ADD_OR_MINUS_SCORES:
				if ("".equals(strparadet[0]) && strparadet.length >= 3) {
					return (int) Float.parseFloat(strparadet[2]);
				}
				break;
			case PARSE_ERASER_IS_SHOW:
				if ("".equals(strparadet[0]) && strparadet.length >= 3) {
					return (int) Float.parseFloat(strparadet[2]);
				}
				break;

			}
		}
		return -1;
	}

	/**
	 * Makes a blocking HTTP request to the entrance endpoint and decrypts the reply with
	 * DECIPHERING_KEY. A null reply, or any retCode other than "1", leads to message 0 and the
	 * entrance is hidden.
	 */
	static void requestShowEntrance(Context context) {
		String data = getShowEntrance(context);
		String url = ApiConfig.baseUrl + "a/u/csow.action";
		String res = HttpUtil.requestAd(context, url, data);
		boolean isShow = false;
		String retCode = "";
		if (res != null) {
			String resJson = DesCipher.decryptBase64(res, DECIPHERING_KEY);
			retCode = JsonUtil.optJsonString(resJson, "");
			if ("1".equals(retCode)) {
				isShow = true;
			} else {
				isShow = false;
			}
		}

		if (isShow) {
			handler.sendEmptyMessage(1);// 显示
		} else {
			handler.sendEmptyMessage(0);// 隐藏
		}
	}

	/**
	 * The same listener is registered with both ReceiverData and Wpers, so either can report added
	 * points to it.
	 */
	public static void setCaltaLorListener(AAScoreListener listener) {
		ReceiverData.setScoreListener(listener);
		Wpers.setCaltaLorListener(listener);
	}

	/**
	 * Saves the flag as ButtonStatus in the UserId preference file, next to the saved user ID.
	 */
	public static void setButtonHide(Context context, boolean buttonHide) {
		AdConfig.setPref(context, "UserId", "ButtonStatus", buttonHide);
	}

	/**
	 * Sets the name of the points unit.
	 * 
	 * @param context
	 *            current Context.
	 * @param unit
	 *            the name to store; null or empty stores an empty string.
	 */
	public static void setPointUnit(Context context, String unit) {
		AdConfig.setPref(context, "CaltaLor", "unit",
				unit == null || "".equals(unit) ? "" : unit);

	}

	/**
	 * Stores the given position string.
	 * 
	 * @param context
	 * @param position
	 */
	public static void setPosition(Context context, String position) {
		AdConfig.setPref(context, "location", "locationdataNew", position);
	}

	/**
	 * Sets the listener told whether the entrance is shown and starts the
	 * check in a background thread.
	 * 
	 * @param context
	 * @param listener
	 */
	public static void setShowEntranceListener(Context context,
			StatusCallback listener) {
		// The listener is stored before the thread starts, so the thread sees it; each call starts
		// a new thread.
		showEntranceListener = listener;
		ShowEntranceThread thread = new ShowEntranceThread(context);
		thread.start();

	}

	static void setUpdateScoreListener(AppInfoCallback listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		scoreListener = listener;
	}

	/**
	 * Add or consume points.
	 * 
	 * @param context
	 * @param correction
	 *            balance.
	 */
	static boolean setUserCaltaLor(Context context, int correction,
			int intoken, boolean isOnLineParam, AAAppInfo appData,
			ResultCallback listener, Handler handler) {
		// No points change locally here. When isOnLineParam is true a ScoreRequestThread is
		// started with the correction and parse mode and true is returned; otherwise nothing runs
		// and false is returned. A negative correction, as spendPoints passes, spends points.
		boolean isthread = false;
		if (isOnLineParam) {
			ScoreRequestThread thread = new ScoreRequestThread(intoken,
					context, correction, appData, handler, listener);
			thread.start();
			isthread = true;
		}
		return isthread;
	}

	/**
	 * Stores the user ID and keeps it in memory.
	 * 
	 * @param context
	 * @param user_ID
	 */
	public static void setUserID(Context context, String user_ID) {
		// Both the saved and the in-memory ID are updated, so getUserID still has a value if the
		// preference read comes back empty.
		AdConfig.setPref(context, "UserId", "user_id", user_ID);
		AAManager.user_ID = user_ID;

	}

	/**
	 * Opens the offer wall.
	 * 
	 * 
	 * @param context
	 *            Include the host activity.
	 */
	public static void showAdOffers(Context context) {
		// SINGLE_TOP reuses Wpers when it is already on top, and NEW_TASK lets a context that is
		// not an activity start it.
		Intent intent = new Intent(context, Wpers.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * Spends points. Returns true when the spending request was started.
	 * 
	 * @param score
	 *            The amount of points to spend, greater than 0.
	 * @return true when the spending request was started.
	 */
	public static boolean spendPoints(ResultCallback spendScoreListener,
			Context context, int score) {
		// The listener replaces the public static field before any check, so it is kept even when
		// this call does not spend.
		AAManager.spendScoreListener = spendScoreListener;
		boolean isthread = false;
		if (!AdConfig.isLoggedIn(context)) {
			AdConfig.showLoginPrompt(context);
		} else {

			if (score <= 0) {
				AdConfig.logError("the parameter \"score\" should Greater than 0 in AdManager.spendPoints(Context context , int score) method !");
			} else {
				// The balance checked is the stored value from getUserCaltaLor, which also starts
				// a refresh; with 50 stored and 100 requested, the listener receives an empty
				// string and false is returned.
				int totalScore = AAManager.getUserCaltaLor(context);
				if (totalScore < score) {
					if(AAManager.spendScoreListener != null){
						AAManager.spendScoreListener.onStringResult("");
					}
				} else {
					// Spending passes -score with the add-or-minus parse mode, and the result
					// tells whether the request thread was started.
					isthread = AAManager.setUserCaltaLor(context, -score, PARSE_ADD_OR_MINUS_SCORES,
							true, new AAAppInfo(),
							AAManager.spendScoreListener, null);
					
				}
			}
		}
		return isthread;
	}

}
