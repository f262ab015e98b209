/*
 * Runs on the main looper and turns message codes into listener calls: 0 means failure and 1
 * success for the entrance, 3 passes the "spendScore" int and 4 the "error" string; other codes
 * are ignored.
 */
package cc.caltalor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the results of background requests to the listeners on the main
 * thread.
 */
class MessageHandler extends Handler {

	MessageHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			AAManager.showEntranceListener.onFailure();
			break;
		case 1:
			AAManager.showEntranceListener.onSuccess();
			break;
		case 3:
			AAManager.spendScoreListener.onIntResult(msg.getData().getInt("spendScore"));
			break;
		case 4:
			AAManager.spendScoreListener.onStringResult(msg.getData().getString("error"));
			break;
		default:
			break;
		}
	}
}
