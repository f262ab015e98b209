/*
 * Callback for when an ad download finishes or fails, keyed by package name.
 */
package cc.caltalor;

interface DownloadListener {

	void downLoadCompleted(String packageName, AdRecord adRecord);

	void downLoadFalse(String packageName);
}
