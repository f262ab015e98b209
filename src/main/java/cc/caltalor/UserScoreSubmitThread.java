package cc.caltalor;

import android.content.Context;

import cc.yg.of.scorewall.callback.OfferType;

final class UserScoreSubmitThread extends Thread {
	final Context context;
	final String userName;
	final String userId;
	final int type;

	UserScoreSubmitThread(Context context, String userName, String userId,
			int type) {
		this.context = context;
		this.userName = userName;
		this.userId = userId;
		this.type = type;
	}

	public void run() {
			byte[] content = AAManager.getUserAgent(context, userName, userId,
					type, OfferType.OFFER.getCode(), "", 0, "");
			for (int i = 0; i < 3; i++) {
				try {
					String result = HttpUtil2.postAd(
							context,
							ApiConfig.baseUrl
									+ Wpers.SUBMIT_MULTIPLE_MESSAGE, content);
					AdRecord record = JsonUtil.parseAdRecord(result,
							"a");
					if (record == null) {
						Thread.sleep(5000);
						continue;
					}
					record.getResult();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				break;
			}
	}
}
