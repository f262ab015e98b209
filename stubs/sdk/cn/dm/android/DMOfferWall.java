// Stand-in for the Domob offer wall SDK class cn.dm.android.DMOfferWall (the ad service is not rebuilt).
package cn.dm.android;

import android.content.Context;
import android.util.Log;

import cn.dm.android.listener.CheckPointListener;
import cn.dm.android.model.Point;

public class DMOfferWall {
	private static DMOfferWall instance = new DMOfferWall();

	public static DMOfferWall getInstance(Context context) {
		return instance;
	}

	public void showOfferWall(Context context) {
		Log.i("DMOfferWall", "stand-in offer wall: shows nothing");
	}

	/** Answers with no points. */
	public void checkPoints(CheckPointListener listener) {
		listener.onResponse(new Point());
	}
}
