/*
 * Parses server JSON strings with org.json and returns null, a partly filled array or an empty
 * list instead of throwing on bad input. parseAdList reads an array of ad objects under a key and
 * maps their single-letter fields into AAAppInfo through optJsonString. It drops entries whose b
 * field is "2" or whose package is already installed. The other methods pull out a single value, a
 * record or six fixed fields.
 */
package cc.caltalor;

import android.content.Context;

import cc.yg.of.scorewall.json.ResponseChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {
	/**
	 * @param json
	 *            主json
	 * @param key
	 * @return 从主json中取出指定key然后返回
	 */
	// error:返回的json错误
	public static String optJsonString(String json, String key) {
		// Returns null for null or empty input and for the value "error"; unparsable JSON also
		// gives null, and a missing key gives the empty string from optString.
		String value = null;
		if (json != null && json.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				value = jsonObject.optString(key);
				if ("error".equals(value)) {
					System.out.println("err:" + json);
					return null;
				}
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static ArrayList parseAdList(String json, String key, Context c) {
		ArrayList arrayList = new ArrayList();
		JSONObject jsonObject = parseJsonObject(json);
		// The check below searches for ,name, so a package matches only as a whole entry; the
		// added leading comma lets the first entry match too.
		String installedApps = "," + AdConfig.getInstalledApps(c);
		if (jsonObject == null) {
			return arrayList;
		}
		try {
			// A missing key or a non-array value throws here, and the catch below returns whatever
			// was collected.
			JSONArray jsonArray = jsonObject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				AAAppInfo appinfo = new AAAppInfo();
				// Each field re-parses the element string; entries whose b is "2" are skipped.
				if (!"2".equals(optJsonString(
						jsonArray.getString(i), "b"))) {
					appinfo.setAdId(optJsonString(
							jsonArray.getString(i), "a"));
					appinfo.setAdName(optJsonString(
							jsonArray.getString(i), "c"));
					appinfo.setAdSlogn(optJsonString(
							jsonArray.getString(i), "d"));
					appinfo.setAdIconUrl(optJsonString(jsonArray.getString(i),
							"e"));
					appinfo.setAdDownloadUrl(optJsonString(jsonArray
							.getString(i), "h"));
					appinfo.setRandomCode(optJsonString(jsonArray.getString(i),
							"i"));
					appinfo.setAdDestription(optJsonString(
							jsonArray.getString(i), "j"));
					appinfo.setCaltaLor(optJsonString(jsonArray.getString(i),
							"l"));
					appinfo.setPackageName(optJsonString(jsonArray
							.getString(i), "m"));
					appinfo.setScore_prolong(optJsonString(jsonArray
							.getString(i), "n"));
					// A failure here leaves the remaining optional fields unset but still keeps
					// the entry; optInt gives 0 for a missing s or f.
					try {
						// 以下字段可能缺失或格式不对
						appinfo.setShowNum(optJsonString(
								jsonArray.getString(i), "o"));
						appinfo.setShowTime(optJsonString(
								jsonArray.getString(i), "p"));
						appinfo.setWaitTime(optJsonString(
								jsonArray.getString(i), "q"));
						appinfo.setSigninScore(optJsonString(jsonArray
								.getString(i), "r"));
						appinfo
								.setSigninNum(new JSONObject(jsonArray
										.getString(i)).optInt("s"));
						appinfo.setOpen_toast(optJsonString(jsonArray
								.getString(i), "t"));
						appinfo.setAimURL(optJsonString(jsonArray.getString(i),
								"urlListener"));
						appinfo
								.setShowType(new JSONObject(jsonArray
										.getString(i)).optInt("f"));
						appinfo.setSiginPrompt(optJsonString(jsonArray
								.getString(i), "zz"));
						appinfo.setAppSize(optJsonString(jsonArray.getString(i),
								"appSize"));
					} catch (Exception e) {
					}
					// The entry is kept when it has no package name or when that package is not in
					// the installed list.
					if (ResponseChecker.isEmpty(appinfo.getPackageName()) ||
							installedApps.indexOf("," + appinfo.getPackageName() + ",") == -1) {
						arrayList.add(appinfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	public static JSONObject parseJsonObject(String json) {
		if (json != null && json.length() != 0) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static AdRecord parseAdRecord(String json, String key) {
		if (json != null && json.length() != 0) {
			AdRecord adRecord = new AdRecord();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// A missing key throws, which turns into a null return.
				adRecord.setValue(jsonObject.getString(key));
				return adRecord;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String[] parseFields(String json) {
		if (json != null && json.length() != 0) {
			String[] fields = new String[6];
			try {
				// A missing field stops the filling, leaves the later slots null and still returns
				// the array; null comes back only for null or empty input.
				JSONObject jsonObject = new JSONObject(json);
				fields[0] = jsonObject.getString("a");
				fields[1] = jsonObject.getString("b");
				fields[2] = jsonObject.getString("c");
				fields[3] = jsonObject.getString("d");
				fields[4] = jsonObject.getString("e");
				fields[5] = jsonObject.getString("f");
			} catch (JSONException e) {
			}
			return fields;
		}

		return null;
	}

}
