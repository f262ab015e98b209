/*
 * Sends GET and POST calls through one shared asynchronous client, and starts app downloads
 * through DownloadService. appDown wraps the URL and name in a fresh AppInfo, which the service
 * reads from the item extra.
 */
package cn.fenvomex.studentsearn.utils;

import android.content.Context;
import android.content.Intent;

import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.service.DownloadService;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 */
public class HttpUtil {

	/**
	 * One client serves all requests, so its settings are shared.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/** 下载并安装应用，交给DownloadService */
	public static void appDown(String url, String name, Context context) {
		// Only file and name are set, and isRepeatDown is not passed, so an existing file is
		// installed without downloading again.
		AppInfo appInfo = new AppInfo();
		appInfo.setFile(url);
		appInfo.setName(name);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("item", appInfo);
		context.startService(intent);
	}
}
