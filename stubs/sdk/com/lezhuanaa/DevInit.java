// Stand-in for the Dianjoy offer SDK class com.lezhuanaa.DevInit (the ad service is not rebuilt).
package com.lezhuanaa;

import android.content.Context;

import java.util.ArrayList;

public class DevInit {

	/** Answers with an empty list. */
	public static void getList(Context context, int page, int count, GetAdListListener listener) {
		listener.getAdListSucceeded(new ArrayList());
	}

	/** Answers with an empty list. */
	public static void getTaskAdList(Context context, GetAdTaskListListener listener) {
		listener.getAdListSucceeded(new ArrayList());
	}

	/** Downloads nothing: answers that the stand-in gives no points. */
	public static void download(Context context, String name, AdType type, OnAddPointsListener listener) {
		listener.addPointsFailed("替身SDK，无法下载");
	}
}
