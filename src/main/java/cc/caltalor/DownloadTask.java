/*
 * Downloads one ad's APK in the background into the app's private files directory. It resumes from
 * the bytes already on disk with an HTTP Range request and makes up to five attempts. The
 * constructor takes the file name from the URL, assigns a per-ad notification id through the
 * static taskIds map and marks the ad as active in taskStatus. downloadFile reports percentages
 * through publishProgress to updateProgress, which redraws the notification built by
 * showNotification. The full size is kept in preferences under the hash of the file name, so a
 * later run can tell a whole file from a partial one. onPostExecute validates the APK, then either
 * opens the installer or records the failure.
 */
package cc.caltalor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

class DownloadTask extends AsyncTask {
	/**
	 * Shared by all tasks: it starts from AdConfig.randomInt(40000, 41000) and is incremented for
	 * each new ad id, so each ad gets its own notification slot.
	 */
	private static int notificationId = AdConfig.randomInt(40000, 41000);

	private Context context;
	private String url;
	private String appName;
	private String adId;
	private String callbackTag;

	private long totalSize;
	private String fileName;
	private File targetFile;

	private String fileExtension;

	private PendingIntent pendingIntent;
	private NotificationManager notificationManager = null;// 顶部状态栏进度条
	private Notification notification = null;

	private DownloadListener listener;

	/**
	 * Used for both the connect and the read timeout, 30 seconds each.
	 */
	private static int timeoutMs = 30000;
	private int iconId;
	private int layoutId;
	private int progressBarId;
	private int titleId;
	private int progressTextId;

	/**
	 * Ad id to notification id; an entry lasts from construction until a successful onPostExecute,
	 * and containsTask reads it.
	 */
	static HashMap taskIds = new HashMap();
	/**
	 * Ad id to true from construction, set to false after a failed run and removed after a
	 * successful one.
	 */
	static HashMap taskStatus = new HashMap();

	private AdRecord adRecord = new AdRecord();

	/**
	 * Each exception in downloadFile uses one attempt; after five the loop ends.
	 */
	private final int maxRetries = 5;
	private int retryCount = 0;
	/**
	 * Set in the constructor; when true, downloadFile skips the network entirely.
	 */
	private boolean fileValid;

	public DownloadTask(Context context, String adId, String url,
			String appName, String callbackTag) {
		fileValid = false;
		this.adId = adId;
		this.context = context;

		// Only warns; the download still goes ahead when space is low.
		if (AdConfig.isSdCardSpaceLow(5)) {
			Toast.makeText(this.context, "您的储存卡容量已不足" + 5 + "M",
					Toast.LENGTH_LONG).show();
		}

		this.url = url;
		// Example: a URL ending in /dl/app.apk gives the file name app.apk and the extension apk.
		fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		fileExtension = url.substring(url.lastIndexOf('.') + 1, url.length());
		targetFile = prepareDownloadFile(context, fileName);
		this.appName = appName;
		this.callbackTag = callbackTag;

		// A second task for the same ad reuses the earlier id, so it updates the same notification
		// instead of adding another.
		if (!taskIds.containsKey(adId)) {
			notificationId++;
			taskIds.put(adId, notificationId);
		} else {
			notificationId = (Integer) taskIds.get(adId);
		}

		// 将任务列表中的状态设置为true
		taskStatus.put(adId, true);

		Resources r = context.getResources();
		String packageName = context.getPackageName();

		// Resources are looked up by name at runtime; getIdentifier returns 0 for a name the host
		// app lacks.
		layoutId = r.getIdentifier(
				"winad_sliding_download_notification", "layout", packageName);
		iconId = r.getIdentifier("winad_appIcon", "id", packageName);
		progressBarId = r.getIdentifier("winad_progress_bar", "id", packageName);
		titleId = r.getIdentifier("winad_title", "id", packageName);
		progressTextId = r.getIdentifier("winad_progress_text", "id", packageName);

		fileValid = AdConfig.isApkValid(
				this.context, targetFile.getAbsolutePath());
		// The start toast appears only when the file is neither recorded as complete nor already a
		// valid APK.
		if (!isDownloadComplete(this.context, targetFile,
				String.valueOf(targetFile.getName().hashCode())) &&
				!fileValid) {
			Toast.makeText(this.context, "开始下载应用：" + this.appName,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps the largest size ever seen for this key. Example: stored 5,000,000 and a Range
	 * response of 3,000,000 remaining bytes returns 5,000,000, so a partial response never shrinks
	 * the full size.
	 */
	private long getIntegralSize(long size, String key) {
		long integralSize = AdConfig.getLongPref(context,
				"IntegralFileSize", key);

		if (size > integralSize) {
			AdConfig.putLongPref(context, "IntegralFileSize",
					key, size);
		} else {
			size = integralSize;
		}
		return size;
	}

	// 获取文件大小
	public static long getFileLength(File file) {
		// A missing file or a directory gives 0, so the download starts from byte 0.
		long length = 0;
		if (file.exists() && file.isFile()) {
			try {
				length = file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	public static String getPackageNameFromApk(Context context, String apkPath) {
		// Parses the APK on disk; an archive that cannot be parsed gives the empty string.
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkPath,
						PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			return packageInfo.applicationInfo.packageName;
		}
		return "";
	}

	private boolean isDownloadComplete(Context context, File targetFile,
			String key) { // 判断下载是否完成
		// With no recorded size (0) a file is never complete; otherwise it must be non-empty and
		// at least that long.
		long integralSize = AdConfig.getLongPref(this.context,
				"IntegralFileSize", key);

		return integralSize != 0 && targetFile.length() != 0 &&
				targetFile.length() >= integralSize;
	}

	public static boolean containsTask(String id) {
		return taskIds.containsKey(id);
	}

	// 安装包放在应用自己的目录里，别的应用无法替换
	static File prepareDownloadFile(Context context, String name) {
		// Internal storage, which is why installApk has to make the file world-readable.
		return new File(context.getFilesDir(), name);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute must be given String arguments; the first one is the URL fetched, while the
		// constructor's url only names the file.
		return downloadFile((String[]) params);
	}

	protected Object downloadFile(String... url) {
		// resultCode[0] is 0, or -1 once any attempt has thrown; resultCode[1] carries the
		// notification id to onPostExecute.
		int[] resultCode = new int[2];
		resultCode[0] = 0;
		resultCode[1] = (Integer) taskIds.get(adId); // 记录任务的通知ID

		// A valid file gets a plain notification with icon 0 and no download.
		if (fileValid) {
			// 文件存在且校验通过
			showNotification(0, "", adId, resultCode[1]);
		} else {
			// 文件存在但校验失败或文件不存在；已下载完整却校验失败的文件重新下载
			if (isDownloadComplete(context, targetFile,
					String.valueOf(targetFile.getName().hashCode()))) {
				// A file that reached its recorded size but failed validation is deleted and its
				// size reset to 0, so the loop below fetches it from the start.
				targetFile.delete();
				AdConfig.putLongPref(context, "IntegralFileSize",
						String.valueOf(targetFile.getName().hashCode()), 0);
			}
			if (!isDownloadComplete(
					context, targetFile,
					String.valueOf(targetFile.getName().hashCode()))) {
				showNotification(android.R.drawable.stat_sys_download, "正在下载应用",
						adId, resultCode[1]);

				int progress = 0;
				long totalsize2 = AdConfig.getLongPref(context,
						"IntegralFileSize", String.valueOf(targetFile
								.getName().hashCode()));
				// Shows the resume point at once; for example, 2,500,000 of 10,000,000 bytes gives
				// 25%.
				if (totalsize2 != 0) {
					progress = (int) ((float) targetFile.length()
							/ totalsize2 * 100);
					publishProgress(new Integer[] { progress, resultCode[1] });
				}
			}
			InputStream in = null;
			RandomAccessFile out = null;
			while (retryCount < maxRetries) {
				try {
					// Re-read on each attempt, so bytes written by a failed attempt are kept and
					// resumed from.
					long fileLength = getFileLength(targetFile);

					// Open connection to URL.
					String destFile = url[0];
					// When a pair comes back, the request goes to its first element and the second
					// is sent as X-Online-Host; otherwise the URL is fetched directly.
					String[] proxyData = ProxyUtil.getProxyUrl(context, destFile);
					HttpURLConnection urlConnection;
					if (proxyData != null) {
						URL url2 = new URL(proxyData[0]);
						urlConnection = (HttpURLConnection) url2
								.openConnection();
						urlConnection.setRequestProperty("X-Online-Host",
								proxyData[1]);
					} else {
						URL url2 = new URL(destFile);
						urlConnection = (HttpURLConnection) url2
								.openConnection();
					}

					// HTTP header names are case-insensitive, so RANGE acts as Range; bytes=N-
					// asks for everything from offset N.
					urlConnection.setRequestMethod("GET");
					// Specify the range you would like to download as such.
					urlConnection.setRequestProperty("RANGE", "bytes="
							+ fileLength + "-");
					urlConnection.setRequestProperty("Content-Type",
							"text/html; charset=UTF-8");
					// Asks for an unencoded body so the reported length counts the bytes actually
					// written to disk.
					urlConnection.setRequestProperty("Accept-Encoding",
							"identity");

					urlConnection.setConnectTimeout(timeoutMs);
					urlConnection.setReadTimeout(timeoutMs);

					// -1 when the length is unknown; for a 206 response it is only the remaining
					// bytes, which getIntegralSize turns back into the full size.
					long totalsize2 = urlConnection.getContentLength();
					totalsize2 = getIntegralSize(
							totalsize2, String.valueOf(targetFile.getName()
									.hashCode()));
					// Equal sizes mean the file on disk is already whole. For example, 10,000,000
					// recorded and 10,000,000 on disk reports 100% and returns without reading the
					// body.
					if (totalsize2 == fileLength) {
						// 下载已经完成
						notificationManager.cancel(resultCode[1]);
						float percent = ((float) fileLength / totalsize2) * 100;
						publishProgress(new Integer[] { (int) (percent),
								resultCode[1] });
						return resultCode;
					}
					in = urlConnection.getInputStream();
					// Connect to destination file.
					out = new RandomAccessFile(targetFile, "rw");
					// Truncating to 0 keeps bytes from the old partial file from lingering after
					// the new full copy.
					if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						fileLength = 0; // 服务器没按RANGE续传，发来的是整个文件
						out.setLength(0);
					}
					// Jump to end of file.
					out.seek(fileLength);
					totalSize = totalsize2;
					if (in == null) {
						continue;
					}
					// Download file.
					byte[] buffer = new byte[1024];
					int len1 = 0;
					int downloadedSize = 0;
					// Progress is published once every 41 reads of up to 1,024 bytes. For example,
					// 2,000,000 resumed plus 3,000,000 new of 10,000,000 gives 50%.
					int count = 0;
					while ((len1 = in.read(buffer)) != -1) {
						out.write(buffer, 0, len1);
						downloadedSize += len1;
						count++;
						if (count > 40 && totalsize2 > 0) {
							int progress = (int) ((float) (downloadedSize
									+ fileLength) / totalsize2 * 100);
							publishProgress(new Integer[] { progress,
									resultCode[1] });
							count = 0;
						}
					}
					out.close();
					in.close();
					return resultCode;
				} catch (Exception e) {
					e.printStackTrace();
					retryCount++;
					resultCode[0] = -1;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return resultCode;
	}

	public void showNotification(int iconId, String tickerText, String adId,
			int notificationId) {
		// Sets notificationManager and notification, which updateProgress and the cancel calls
		// rely on, so it must run before any progress is published.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义notification
		notification = new Notification(iconId, tickerText,
				System.currentTimeMillis());
		// Tapping the notification sends a broadcast with action REDOWNLOAD carrying the package,
		// ad id, URL and app name.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("pkName", context.getPackageName());
		bundle.putString("Ad_id", adId);
		bundle.putString("url", url);
		bundle.putString("appName", appName);
		intent.putExtras(bundle);
		intent.setAction("android.intent.action.offers.REDOWNLOAD");
		// Using the notification id as the request code keeps one PendingIntent per ad;
		// FLAG_UPDATE_CURRENT refreshes its extras.
		pendingIntent = PendingIntent.getBroadcast(context,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, appName, tickerText,
				pendingIntent);
		notificationManager.notify(notificationId, notification);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 打开安装界面
	public void installApk(Context context, File targetFile) {
		targetFile.setReadable(true, false); // 让安装器能读到
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + targetFile.getAbsolutePath()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The cast fails silently when context is not an Activity.
		try {
			((Activity) context).setTitle("");
		} catch (Exception e) {
		}
		int[] res = (int[]) result;

		// Success is judged by validating the file, not by resultCode, so a run whose early
		// attempts failed but whose later retry finished still counts.
		if (AdConfig.isApkValid(context,
				targetFile.getAbsolutePath())) {
			// 下载成功
			if (listener != null) {

				String packageName = getPackageNameFromApk(
						context, targetFile.getAbsolutePath());
				adRecord.setAdId(adId);
				listener.downLoadCompleted(packageName, adRecord);
			}
			notificationManager.cancel(res[1]);
			taskIds.remove(adId);
			taskStatus.remove(adId);
			installApk(context, targetFile);
		} else if (res[0] != -1) { // -1代表网络错误造成下载失败
			Toast.makeText(context, "[" + appName + "]下载失败", Toast.LENGTH_LONG)
					.show();
			if (listener != null) {
				listener.downLoadFalse(callbackTag);
			}
			taskStatus.put(adId, false);
		} else {
			if (listener != null) {
				listener.downLoadFalse(callbackTag);
			}
			taskStatus.put(adId, false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		updateProgress((Integer[]) progress);
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/*
	 * 更新进度条
	 */
	protected void updateProgress(Integer[] p) {
		// p holds the percent and the notification id as published by downloadFile.
		notification.setLatestEventInfo(context, appName, "已经下载  " + p[0]
				+ "%", pendingIntent);
		notificationManager.notify(p[1], notification);
	}
}
