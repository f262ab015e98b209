/*
 * Turns app-info callbacks into messages on the Wpers handler, with the AAAppInfo in obj, and
 * onAppInfo always reports to the static listener afterwards.
 */
package cc.caltalor;

import android.os.Bundle;
import android.os.Message;

class ScoreCallbackAdapter implements AppInfoCallback {

	final Wpers wpers;

	ScoreCallbackAdapter(Wpers wpers) {
		this.wpers = wpers;
	}

	@Override
	public void onAppInfo(AAAppInfo appinfo) {
		int signNum = appinfo.getSigninNum();
		int signedNum = appinfo.getSigninAlreadyNum();

		Message msg = Message.obtain();
		msg.obj = appinfo;
		// Example: 3 needed and 1 done gives what 1; 2 done gives what 2; once done reaches
		// needed, no message is sent.
		if (signNum > signedNum) {
			// 签到叠加成功.
			signedNum++;
			if (signedNum < signNum) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			wpers.mHandler.sendMessage(msg);
		}

		Wpers.caltaLorListener.addScoreSucceed(appinfo);
	}

	@Override
	public void onAppInfoDetail(AAAppInfo appinfo, String errorCode, String toast) {

		Message msg =  Message.obtain();
		msg.obj = appinfo;
		Bundle data = new Bundle();
		data.putString("errorCode", errorCode);
		data.putString("toast", toast);
		msg.setData(data);
		// what 3 carries the error code and toast text in the Bundle.
		msg.what = 3;
		wpers.mHandler.sendMessage(msg);
	}

}
