/*
 * Posts one ad's random code and click action to the multiple-message endpoint in the background,
 * with up to three attempts. An unparsable reply waits five seconds before the next try, and an
 * exception retries at once. The first reply that parses under key "a" ends the loop; nothing else
 * is done with it.
 */
package cc.caltalor;

import android.content.Context;

import cc.yg.of.scorewall.callback.OfferType;

final class UserScoreSubmitThread extends Thread {
	final Context context;
	final String randomCode;
	final String adId;
	final int clickAction;

	UserScoreSubmitThread(Context context, String randomCode, String adId,
			int clickAction) {
		this.context = context;
		this.randomCode = randomCode;
		this.adId = adId;
		this.clickAction = clickAction;
	}

	public void run() {
			byte[] content = AAManager.buildAdActionParams(context, randomCode, adId,
					clickAction, OfferType.OFFER.getCode(), "", 0, "");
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
