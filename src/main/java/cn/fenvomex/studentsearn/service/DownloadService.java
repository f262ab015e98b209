/*
 * Started service that downloads an APK from the item extra's file URL into app-private storage
 * and then opens the system installer on it. A file already there is installed at once unless
 * isRepeatDown is true. Each start stops only its own startId, after success or failure.
 */
package cn.fenvomex.studentsearn.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.utils.HttpUtil;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 下载任务应用的安装包并打开安装界面。
 * extras: "item" 要下载的AppInfo(getFile()为下载地址)；"isRepeatDown" 为true时即使已有安装包也重新下载
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		AppInfo item = (AppInfo) intent.getSerializableExtra("item");
		String url = item.getFile();
		// Names the file by the URL's last segment, e.g. .../apk/game.apk saves as game.apk; a URL
		// without '/' keeps the whole string.
		File file = new File(getFilesDir(), url.substring(url.lastIndexOf('/') + 1)); // 别的应用无法替换的目录
		if (file.exists() && !intent.getBooleanExtra("isRepeatDown", false)) {
			install(file);
			// Stopping by startId leaves other pending starts running.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The download runs asynchronously, so onStartCommand returns at once and stopping waits
		// for a callback.
		HttpUtil.get(url, null, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				install(file);
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Removes the partial file so a later start will not install it.
				deleteTargetFile();
				Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void install(File file) {
		file.setReadable(true, false); // 让安装器能读到
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
