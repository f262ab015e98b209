// Stand-in for the Midi offer wall SDK interface net.midi.wall.sdk.IAdWallEarnPointsNotifier.
package net.midi.wall.sdk;

public interface IAdWallEarnPointsNotifier {
	void onEarnPoints(String appName, String pointsName, Integer pointsValue);
}
