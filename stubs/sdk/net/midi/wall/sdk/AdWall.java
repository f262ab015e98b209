// Stand-in for the Midi offer wall SDK class net.midi.wall.sdk.AdWall (the ad service is not rebuilt).
package net.midi.wall.sdk;

import android.util.Log;

public class AdWall {
	/** Answers with no points. */
	public static void getPoints(IAdWallGetPointsNotifier notifier) {
		notifier.onReceivePoints("", 0);
	}

	/** The stand-in never earns points, so the notifier is never called. */
	public static void setEarnPointsListener(IAdWallEarnPointsNotifier notifier) {
	}

	public static void showAppOffers(Object notifier) {
		Log.i("AdWall", "stand-in offer wall: shows nothing");
	}
}
