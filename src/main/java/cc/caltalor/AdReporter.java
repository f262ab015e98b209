/*
 * Starts one background thread per report, which lets callers on the main thread return at once:
 * single ad actions, the ids and random codes of a whole listed set, and the start of an ad.
 */
package cc.caltalor;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Starts the threads that report ad actions to the server.
 */
class AdReporter {
	static boolean downloadSucceeded = false;

	/**
	 * @param action
	 *            "d" downloaded, "s" installed, "w" woken, "wf" wake failed
	 */
	static void report(Context context, String packageName, String adId,
			String action, int offerType, Handler handler, AAAppInfo adInfo) {
		new InstallReportThread(context, adId, action, packageName, handler,
				adInfo).start();
	}

	static void reportList(Context context, List list) {
		StringBuffer randomCodes = new StringBuffer();
		StringBuffer adIds = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			AAAppInfo info = (AAAppInfo) list.get(i);
			// Separators go only between items, so two ads give "r1,r2" and "a1,a2", with the two
			// strings in matching order.
			if (i > 0) {
				randomCodes.append(",");
				adIds.append(",");
			}
			randomCodes.append(info.getRandomCode());
			adIds.append(info.getAdId());
		}
		new UserInfoSubmitThread(context, randomCodes, adIds).start();
	}

	static void reportStart(Context context, String randomCode, String adId,
			int clickAction, String packageName) {
		new UserScoreSubmitThread(context, randomCode, adId, clickAction).start();
	}
}
