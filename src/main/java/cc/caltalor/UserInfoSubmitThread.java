/*
 * Posts a batch of random codes and ad ids to the multiple-message endpoint in the background,
 * with up to three attempts. A reply that does not parse under key "a" waits five seconds and then
 * retries. An exception retries at once. The first parsed reply ends the loop, and its content is
 * not used.
 */
package cc.caltalor;

import android.content.Context;

import cc.yg.of.scorewall.callback.OfferType;

final class UserInfoSubmitThread extends Thread {
	final Context context;
	final StringBuffer randomCodes;
	final StringBuffer adIds;

	UserInfoSubmitThread(Context context, StringBuffer randomCodes,
			StringBuffer adIds) {
		this.context = context;
		this.randomCodes = randomCodes;
		this.adIds = adIds;
	}

	public void run() {

			// Both buffers are read once, when the thread starts running.
			byte[] content = AAManager.buildAdActionParams(context,
					randomCodes.toString(), adIds.toString(), 0,
					OfferType.OFFER.getCode(), "", 0, "");
		
			for (int i = 0; i < 3; i++) {
				try {
					String result = HttpUtil.postAd(
							context,
							ApiConfig.baseUrl
									+ Wpers.SUBMIT_MULTIPLE_MESSAGE, content);
		
					AdRecord record = JsonUtil.parseAdRecord(result,
							"a");
					if (record == null) {
						Thread.sleep(5000);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				break;
			}
	}
}
