/*
 * Sends one install-funnel event for an ad (action d, s, w or wf) to the download-report endpoint
 * on a background thread, and turns the reply into listener callbacks or Handler messages. The
 * request body is built once and then posted up to three times. A reply that does not parse into a
 * record under key "a" is retried, and the first parsed reply ends the loop whatever its code.
 * Results go out through the static Wpers.offersListener and, for w and for failure codes, through
 * callbackHandler: what 0 carries adInfo and what 1 carries a message text.
 */
package cc.caltalor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.yg.of.scorewall.callback.OfferType;
import cc.yg.of.scorewall.json.Logger;

final class InstallReportThread extends Thread {
	final Context context;
	final String adId;
	final String action;
	final String packageName;
	final Handler callbackHandler;
	final AAAppInfo adInfo;

	InstallReportThread(Context context, String adId, String action,
			String packageName, Handler callbackHandler,
			AAAppInfo adInfo) {
		super();
		this.context = context;
		this.adId = adId;
		this.action = action;
		this.packageName = packageName;
		this.callbackHandler = callbackHandler;
		this.adInfo = adInfo;
	}

	public void run() {
		byte[] params = AAManager.buildInstallParams(context, adId,
				action, packageName, OfferType.OFFER.getCode() + "");
		try {
			// Install and activation reports wait two seconds before the first post.
			if ("s".equals(action) || "w".equals(action)) {
				sleep(2000);
			}
			Logger.log("执行吗：3");
			for (int i = 0; i < 3; i++) {
				String result = HttpUtil.postAd(context, ApiConfig.baseUrl
						+ Wpers.SUBMIT_DOWNLOAD_SUCCEED, params);
				Logger.log("返回结果：" + (result == null));
				Logger.log("offers",action+"    下载安装激活返回 结果: "+result);
				AdRecord record = JsonUtil.parseAdRecord(result,
						"a");

				if (record == null) {
					continue;
				}
				String resultCode = record.getResult();
				Logger.log(action + "+" + resultCode);
				if ("d".equals(action)) {
					// Set for any parsed d reply, whatever the result code.
					AdReporter.downloadSucceeded = true;
					if ("100000".equals(resultCode)) {
						if (Wpers.offersListener != null) {
							Wpers.offersListener.downLoadCompleted(packageName);
							Logger.log("下载完成");
						}
					}

				} else if ("s".equals(action) && "100000".equals(resultCode)
						&& Wpers.offersListener != null) {

					Wpers.offersListener.installedSuccess(packageName);
					Logger.log("安装完成");

				} else if ("w".equals(action)) {

					if ("100000".equals(resultCode)) {

						if (callbackHandler != null) {
							// adInfo is dereferenced here, so a w report needs a non-null adInfo;
							// it is stored for sign-ins only when its sign-in count is above zero.
							if (adInfo.getSigninNum() > 0) {
								AdRecordStore.saveSignin(context, adInfo);

							}

							// The text under key "c" is stored on adInfo as its toast text before
							// adInfo is sent as what 0.
							AdRecord record2 = JsonUtil.parseAdRecord(result,
									"c");
							if (record2 != null) {
								adInfo.setToast(record2.getResult());
							}
							Message message = Message.obtain();
							message.obj = adInfo;
							message.what = 0;
							callbackHandler.sendMessage(message);

						}

						if (Wpers.offersListener != null) {
							Wpers.offersListener.activatedSuccess(adInfo.getPackageName());
							Logger.log("激活完成");
						}

						
					} else {

						
						if (Wpers.offersListener != null) {
							Wpers.offersListener.activatedFailed(adInfo.getPackageName());
							
						}

					}
				} else if ("wf".equals(action) && "100000".equals(resultCode)
						&& Wpers.offersListener != null) {

					Wpers.offersListener.activatedFailed(adInfo.getPackageName());
				} else {
					System.out.println(action + ": " + resultCode);

					if (!"100000".equals(resultCode)) {
						AdRecord record2 = JsonUtil.parseAdRecord(result,
								"c");
						if (record2 != null) {
							String messageText = record2.getResult();

							Message message = Message.obtain();
							message.obj = messageText;
							try {
								// If the code is not numeric, arg1 stays 0.
								message.arg1 = Integer.parseInt(resultCode);
							} catch (Exception e) {
							}
							message.what = 1;

							if (callbackHandler != null) {
								callbackHandler.sendMessage(message);
							}
						}
					}
				}
				break;
			}
			// Runs once, after the loop has ended.
			Thread.sleep(5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
