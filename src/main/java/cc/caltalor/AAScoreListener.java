package cc.caltalor;

/**
 * Receives a callback when points were added. Register it with
 * {@link AAManager#setCaltaLorListener(AAScoreListener)}.
 * 
 * @see AAManager#setCaltaLorListener(AAScoreListener)
 */
public interface AAScoreListener {
	/**
	 * Called when points were added for the user.
	 * 
	 * @param appData
	 */
	void addScoreSucceed(AAAppInfo appData);
}
