/*
 * Runs AAManager.requestShowEntrance on its own thread so the caller is not blocked.
 */
package cc.caltalor;

import android.content.Context;

final class ShowEntranceThread extends Thread {
	final Context context;

	ShowEntranceThread(Context context) {
		this.context = context;
	}

	public void run() {
		AAManager.requestShowEntrance(context);
	}
}
