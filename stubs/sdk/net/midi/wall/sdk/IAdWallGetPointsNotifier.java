// Stand-in for the Midi offer wall SDK interface net.midi.wall.sdk.IAdWallGetPointsNotifier.
package net.midi.wall.sdk;

public interface IAdWallGetPointsNotifier {
	void onReceivePoints(String pointsName, Integer points);

	void onFailReceivePoints();
}
