// Stand-in for the Dianjoy offer SDK interface com.lezhuanaa.OnAddPointsListener.
package com.lezhuanaa;

public interface OnAddPointsListener {
	void addPointsFailed(String reason);

	void addPointsSucceeded(String name, String packageName, int points);
}
