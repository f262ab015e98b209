/*
 * Handles package-install and re-download broadcasts and drives install and launch reporting for
 * offers. When a newly installed package matches a stored ad record, it reports s, marks the
 * record INSTALLED, launches the app and reports w, or reports wf if launching throws. A
 * re-download broadcast naming this app's own package restarts a DownloadTask unless one for that
 * ad is running. Finished downloads are then reported as d through the static appContext.
 */
package cc.caltalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cc.yg.of.scorewall.callback.OfferType;
import cc.yg.of.scorewall.json.Logger;

public class ReceiverData extends BroadcastReceiver implements DownloadListener {
	/**
	 * Set by onReceive and read by handleInstalledPackage, so the two must run in that order.
	 */
	private String packageName = "";
	private String adId = null;
	AAAppInfo pendingAppInfo = null;

	Handler handler = new ScoreHandler(this);
	/**
	 * Static, so downLoadCompleted uses the context from the latest constructor call or install
	 * broadcast.
	 */
	static Context appContext;
	AAAppInfo adInfo = null;
	static AAScoreListener scoreListener;

	public ReceiverData(Context context) {
		appContext = context;
	}

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			appContext = context;
			packageName = intent.getDataString();


			// The data string has the form package:name; only the text after the first colon is
			// kept.
			int idx = packageName.indexOf(":");
			if (idx > 0) {
				packageName = packageName.substring(idx + 1);
			}
			Logger.log( "submitAddPackageInstall");
			handleInstalledPackage(context);
		}
		// Checked separately rather than as an else branch, so both action tests run on every
		// broadcast.
		if (action.equals("android.intent.action.offers.REDOWNLOAD")) {
			if (!AdConfig.isNetworkAvailable(context)) {
				Toast.makeText(context, "未检测到网络，请连接后重试",
						Toast.LENGTH_LONG).show();
				return;
			}
			Bundle bundle = intent.getExtras();
			String pkName = bundle.getString("pkName");
			if (pkName != null) {
				// Only broadcasts that name this app's own package go on.
				if (context.getPackageName().equals(pkName)) {
					String Ad_id = bundle.getString("Ad_id");
					String url = bundle.getString("url");
					String appName = bundle.getString("appName");
					// A task starts when no task exists for the ad or its recorded status is
					// false; taskStatus must hold a Boolean for that id.
					if (!DownloadTask.containsTask(Ad_id)
							|| !(Boolean) DownloadTask.taskStatus.get(Ad_id)) {
						DownloadTask task = new DownloadTask(context, Ad_id,
								url, appName, pkName);

						task.setListener(this);
						task.execute(new String[] { url });

					}
				}
			}
		}
	}

	private void handleInstalledPackage(Context context) {
		// Packages without a stored ad record, or with an empty ad id, are ignored.
		adInfo = AdRecordStore.getAdInfo(context, packageName);
		if (adInfo == null) {
			return;
		}
		adId = adInfo.getAdId();
		if (adId == null || "".equals(adId)) {
			return;
		}
		AdReporter.report(context, packageName, adInfo.getAdId(),
				"s", OfferType.OFFER.getCode(),
				handler, adInfo);
		AdRecordStore.updateStatus(context, adId,
				"INSTALLED");

		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// If the app has no launch intent, nothing beyond s is reported.
			if (intent != null) {
				context.startActivity(intent);
				AdReporter.report(context, packageName, adInfo.getAdId(),
						"w", OfferType.OFFER.getCode(),
						handler, adInfo);
			}
		} catch (Exception e) {
			AdReporter.report(context, packageName, adInfo.getAdId(),
					"wf", OfferType.OFFER.getCode(),
					handler, adInfo);
		}
	}

	static void setScoreListener(AAScoreListener listener) {
		scoreListener = listener;
	}

	/**
	 * Passes no handler or adInfo, so a d reply reaches only the offers listener.
	 */
	public void downLoadCompleted(String packageName, AdRecord adRecord) {
		AdReporter.report(appContext, packageName, adRecord.getAdId(),
				"d", OfferType.OFFER.getCode(), null, null);
	}

	public void downLoadFalse(String packageName) {

		if (Wpers.offersListener != null) {
			Wpers.offersListener.downloadFailed(packageName);
		}
	}
}
