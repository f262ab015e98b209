// Stand-in for the Dianjoy offer SDK class com.lezhuanaa.DevInit (the ad service is not rebuilt): it answers the
// offers and tasks of offers.json beside it, and a download of a listed offer gives that offer's points.
package com.lezhuanaa;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevInit {

	/** The list of offers.json under the key, each entry as the SDK hands it on: numbers as Integer, lists as JSON text. */
	private static List<HashMap<String, Object>> read(String key) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try (InputStream in = DevInit.class.getResourceAsStream("offers.json")) {
			JSONArray entries = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(key);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Iterator<String> k = entry.keys(); k.hasNext();) {
					String name = k.next();
					Object value = entry.get(name);
					map.put(name, value instanceof JSONArray ? value.toString() : value);
				}
				list.add(map);
			}
		} catch (Exception e) {
			throw new IllegalStateException("offers.json of the stand-in", e);
		}
		return list;
	}

	/** Answers the offers of the page (from 1) of count offers. */
	public static void getList(Context context, int page, int count, GetAdListListener listener) {
		List<HashMap<String, Object>> offers = read("offers");
		int from = Math.max(0, Math.min((page - 1) * count, offers.size()));
		listener.getAdListSucceeded(new ArrayList<HashMap<String, Object>>(offers.subList(from, Math.min(from + count, offers.size()))));
	}

	/** Answers the tasks. */
	public static void getTaskAdList(Context context, GetAdTaskListListener listener) {
		listener.getAdListSucceeded(read("tasks"));
	}

	/** Gives the points of the listed offer of that name; refuses a name it did not list. */
	public static void download(Context context, String name, AdType type, OnAddPointsListener listener) {
		for (HashMap<String, Object> offer : read("offers")) {
			if (offer.get("name").equals(name)) {
				listener.addPointsSucceeded(name, (String) offer.get("pack_name"), (Integer) offer.get("number"));
				return;
			}
		}
		listener.addPointsFailed("没有这个广告");
	}
}
