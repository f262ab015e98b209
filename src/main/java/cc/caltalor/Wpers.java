/*
 * Entry point of the offer wall. Constructing it registers a ReceiverData for package broadcasts;
 * loadData fetches a page of offers through ScoreTask; startDownLoad and signWinad act on a chosen
 * offer. The context, receiver and listeners are static, so they are shared by every instance and
 * the newest assignment wins. A loaded list has already-installed apps removed, is stored and
 * reported, and is then passed to the AAInfoListListener. unregisterReceiver undoes the
 * registration made by the constructor.
 */
package cc.caltalor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.yg.of.scorewall.callback.OfferType;
import cc.yg.of.scorewall.json.ResponseChecker;

import java.util.ArrayList;
import java.util.List;

public class Wpers implements ResponseListener,
		DownloadListener {
	/**
	 * Endpoint paths; request code appends them to ApiConfig.baseUrl.
	 */
	protected final static String OFFERS_REQUEST_AD_LIST_URL = "a/r/sw.action";
	final static String OFFERS_SCORE_TYPE = "0";
	protected final static String TEST_OFFERS_REQUEST_AD_LIST_URL = "a/t/testsw.action";
	protected final static String OFFERS_SIGNIN_SCORSE_URL = "a/u/ssore.action";
	protected final static String OFFERS_UPDATE_SCORSE_URL = "a/u/ops.action";
	protected final static String OFFERS_QUARY_SCORSE_URL = "a/r/cs.action";
	protected final static String SUBMIT_INSTALLED_PACKE_URL = "a/u/pn.action";
	protected final static String SUBMIT_MULTIPLE_MESSAGE = "a/u/adsc.action";
	protected final static String SUBMIT_DOWNLOAD_SUCCEED = "a/u/das.action";
	protected final static String SUBMIT_USER_INFO = "a/u/upinfo.action";
	protected final static String SUBMIT_CLICKINFO = "a/u/upaction.action";
	protected final static String UPDATEAPPURL = "a/r/updateApp.action";
	protected static String UP_ADVICE = "a/u/sug.action";
	protected static String GET_EXPLAIN = "a/r/funcInfo.action";
	public static AAOffersListener offersListener;

	protected static ArrayList datecache = new ArrayList();
	 static Button downloadlist = null;
	 static Button signinlist = null;
	private TextView txtTitle = null;
	/**
	 * Start offset for the next page. Each response updates it, and onDestoredData resets it to 0.
	 */
	int mNextPageStartValue = 0;
	private ScoreTask loadDataTask = null;

	static Context mContext = null;

	ArrayList adAppInfoList = null;
	static AAInfoListListener listener;
	private AppInfoCallback signListener = new ScoreCallbackAdapter(this);
	static ReceiverData packageReceiver;

	static AAScoreListener caltaLorListener;



	Handler mHandler = new AdAppHandler(this);

	public Wpers(Context context) {
		super();

	
		// Overwrites the shared context, so every static use in this class sees the newest
		// instance's context.
		Wpers.mContext = context;
		System.out.println("registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageReceiver = new ReceiverData(mContext);
		// The static field keeps only the newest receiver, and unregisterReceiver removes that
		// one.
		mContext.registerReceiver(packageReceiver, filter);

	}

	static void setCaltaLorListener(AAScoreListener listener) {
		caltaLorListener = listener;
	}

	static void installOK(Context context, String adId, String packageName) {
	}

	/**
	 * Clears the field, so a second call does nothing.
	 */
	public static void unregisterReceiver() {
		if (packageReceiver != null) {
			System.out.println("unregisterReceiver");
			mContext.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	/**
	 * Unlike ReceiverData's version, this also marks the stored record DOWNLOADED.
	 */
	public void downLoadCompleted(String packageName, AdRecord adRecord) {
		AdReporter.report(mContext, packageName, adRecord.getAdId(),
				"d", OfferType.OFFER.getCode(), null, null);
		AdRecordStore.updateStatus(mContext, adRecord.getAdId(),
				"DOWNLOADED");
	}

	public void downLoadFalse(String packageName) {
		if (offersListener != null) {
			offersListener.downloadFailed(packageName);
		}
	}

	/**
	 * signWinad later removes entries from this cached list.
	 */
	public ArrayList getSignList(Context context) {
		adAppInfoList = AdRecordStore.getAdInfoList(context);
		return adAppInfoList;
	}

	public void loadData() {

		// Without a network, failure is reported synchronously with start -2, so the page offset
		// is kept and the list listener's failure callback fires.
		if(!AdConfig.isNetworkAvailable(mContext)){
			onResponseFinished(null,false,-2,"");
			return;
		}
		LocationFetcher.refresh(mContext);

		String postUrl = ApiConfig.baseUrl + OFFERS_REQUEST_AD_LIST_URL;

		// Requests the page that starts at the current offset.
		loadDataTask = new ScoreTask(mContext, null, postUrl, mNextPageStartValue);

		if (loadDataTask != null) {
			loadDataTask.setListener(this);
			loadDataTask.execute(new String[0]);

		}

	};

	public void onDestoredData() {
		mNextPageStartValue = 0;
	}

	public void onResponseFinished(Object data, boolean loaded,int start,String message) {
		loadDataTask = null;
		// -2 means no network; any larger value becomes the offset for the next page.
		if (start > -2) {
			mNextPageStartValue = start;
		}
		
		if (data instanceof List) {

			ArrayList list = (ArrayList) data;
			// Matching ",name," against the comma-prefixed installed list stops a name from
			// matching when it is only part of a longer name.
			String packageNames = "," + AdConfig.getInstalledApps(mContext);
			for (int i = 0; i < list.size(); i++) {

				if (packageNames.indexOf("," + ((AAAppInfo) list.get(i)).getPackageName() + ",") != -1) {
					list.remove(i);
					// Steps back after a removal so that the element shifted into index i is
					// checked too.
					i--;
				}
			}

			System.out.println("is : "+ loaded);
			// Only lists flagged as loaded are saved and reported.
			if (loaded) {
				
				AdRecordStore.saveAdInfoList(mContext, list, -2);
				AdReporter.reportList(mContext, list);
			}
			// On the list path the listener is called without a null check, so
			// setAdInfoListListener must have been called before loading.
			listener.getAdInfoListSuccess(list, start);
		} else {

			if (listener != null) {
				listener.getAdInfoListFailed();
			}
		}
	}

	/**
	 * A null argument is ignored and the previous listener stays.
	 */
	public void setAAOffersListener(AAOffersListener listener) {
		if (listener != null) {
			offersListener = listener;
		}
	}

	public void setAdInfoListListener(AAInfoListListener adInfoListListener) {

		listener = adInfoListListener;

	}

	/**
	 * Registers the sign-in callback first. If the offer's app is installed and the network is up,
	 * it records the sign-in score and opens the app. If the app is not installed, its record is
	 * removed from storage and from the cached list.
	 */
	public void signWinad(Context context, AAAppInfo adInfo) {
		AAManager.setUpdateScoreListener(signListener);
		Intent intent = mContext.getPackageManager()
				.getLaunchIntentForPackage(adInfo.getPackageName());
		if (intent != null) {

			try {

				if (!AdConfig.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, "没有可用的网络,请连接后重试", Toast.LENGTH_LONG)
							.show();
					return;

				}

				// A non-numeric sign-in score throws here, which shows the open-failed toast and
				// skips the launch.
				AAManager.setUserCaltaLor(mContext, Integer.parseInt(adInfo
						.getSigninScore()), AAManager.PARSE_SIGN_IN_SCORES, true, adInfo,
						null, null);
				mContext.startActivity(intent);

			} catch (Exception e) {
				Toast.makeText(mContext, adInfo.getAdName() + "应用打开失败",
						Toast.LENGTH_LONG).show();
			}
		} else {
			AdRecordStore.removeRecord(mContext, adInfo.getAdId());
			adAppInfoList.remove(adInfo);
			Toast.makeText(mContext, adInfo.getAdName() + "此应用不存在",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * The start report (click action 1) goes out before any check, so it is sent even when there
	 * is no network or SD card.
	 */
	public void startDownLoad(AAAppInfo adInfo) {

		AdReporter.reportStart(mContext, adInfo.getRandomCode(),
				adInfo.getAdId(), 1, adInfo.getPackageName());
		

		if (!AdConfig.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "未检测到网络，请连接后重试",
					Toast.LENGTH_LONG).show();
		} else {
			if (!AdConfig.isSdCardAvailable()) {
				AdConfig.showDialog(mContext, "提示", "请您插入SD卡后，再下载！", false);
				return;
			}
			String adId = adInfo.getAdId();
			String url = adInfo.getAdDownloadUrl();
			String appName = adInfo.getAdName();

			// If a task for this ad is already running, only an in-progress toast is shown.
			// Otherwise a new task starts, and this object receives its completion or failure.
			if (DownloadTask.containsTask(adId)&&(Boolean) DownloadTask.taskStatus.get(adId)) {
				String text = String.format("[%s]", appName);
				Toast.makeText(mContext, text + "正在下载中", Toast.LENGTH_LONG)
						.show();
			} else {

				DownloadTask task = new DownloadTask(mContext,
						adId, url, appName, adInfo.getPackageName());
				task.setListener(this);
				task.execute(new String[] { url });
				// The offer's open toast is shown only when it is non-empty.
				String toast = adInfo.getOpen_toast();
				if (ResponseChecker.isNotEmpty(toast)) {
					Toast.makeText(mContext, toast,
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

}
