// Stand-in for the Youmi offer wall SDK class net.youmi.android.offers.OffersManager (the ad service is not rebuilt).
package net.youmi.android.offers;

import android.content.Context;
import android.util.Log;

public class OffersManager {
	private static OffersManager instance = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return instance;
	}

	public void showOffersWall() {
		Log.i("OffersManager", "stand-in offer wall: shows nothing");
	}
}
