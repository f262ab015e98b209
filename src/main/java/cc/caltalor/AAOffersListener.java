package cc.caltalor;

/**
 * This interface is used to receive the callbacks of the offer wall.
 */
public interface AAOffersListener {

	/**
	 * Called when activation failed.
	 * 
	 * @param result
	 */
	void activatedFailed(String result);

	/**
	 * Called when Ad activation successful.
	 * 
	 * @param result
	 */
	void activatedSuccess(String result);

	/**
	 * Called when the download completed.
	 * 
	 * @param result
	 */
	void downLoadCompleted(String result);

	/**
	 * Called when the download failed.
	 * 
	 * @param result
	 */
	void downloadFailed(String result);

	/**
	 * Called when the installation is successful.
	 * 
	 * @param result
	 */
	void installedSuccess(String result);

	/**
	 * Called when you click again a download button.
	 * 
	 * @param result
	 */
	void onClickdownload(String result);
}
