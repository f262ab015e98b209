/*
 * Shows one offer-wall app passed in the "item" extra and lets the user install or open it as a
 * paid task. Tapping the button first checks daily counters in pref. If the counter for the first
 * task kind is below its limit, the screen asks the server for sign-in tasks and shows a sign-in
 * dialog when one is forced; otherwise openOrInstall runs, downloading through Wpers or launching
 * the app and polling it with a Timer. Timer threads hand results to mHandler as message 1, 2 or
 * 3, and mHandler posts the matching report to the server. Mode starts at INSTALL and becomes OPEN
 * once the package is found installed, in initData or onResume.
 */
package cn.fenvomex.studentsearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.caltalor.AAAppInfo;
import cc.caltalor.Wpers;

import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.model.AppFenvomex;
import cn.fenvomex.studentsearn.model.RecomTaskApp;
import cn.fenvomex.studentsearn.service.DownloadService;
import cn.fenvomex.studentsearn.utils.AppUtils;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;
import cn.fenvomex.studentsearn.view.CustomDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：普通任务墙详情页
 */
public class ApplicationDetailActivity extends BaseActivity{

	private ImageView iv_logo;
	private TextView tv_score;
	private TextView tv_size;
	private TextView tv_app_name;
	private TextView tv_desc;
	private TextView tv_downLoad;
	private TextView tv_down_score;
	/**
	 * Holds this activity so the anonymous callbacks and timer tasks below can build toasts and
	 * dialogs.
	 */
	private Context context = this;
	/**
	 * INSTALL and OPEN are the only values Mode takes; Mode picks the branch in openOrInstall and
	 * the button label.
	 */
	private int INSTALL = 0;
	private int OPEN = 1;
	private int Mode = INSTALL;
	/**
	 * Made in initData and remade in openOrInstall if null; startDownLoad is called on it with
	 * aaappInfo.
	 */
	private Wpers offerWall;
	private AAAppInfo aaappInfo;
	/**
	 * Set by initFenvomexTask to the last forced sign-in task in the response, tagged 2; the
	 * sign-in dialog picks winad_sign or lezhuan_sign by this tag.
	 */
	protected RecomTaskApp app;
	/**
	 * Reused by every dialog here; each listener cancels whatever dialog is stored at click time.
	 */
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_info);
		// initData must run first because initView reads aaappInfo and Mode.
		initData();
		initView();
	}

	/**
	 * 方法描述：初始化数据
	 */
	private void initData() {
		offerWall = new Wpers(this);
		aaappInfo = (AAAppInfo) getIntent().getSerializableExtra("item");
		// An already installed package switches the task from downloading to opening.
		if(AppUtils.checkPackage(context, aaappInfo.getPackageName())){
			 Mode = OPEN;
		}
	}

	/**
	 * 方法描述：检测是否有未签到的强制签到任务，有则提示签到，否则做任务
	 */
	private void initFenvomexTask() {
			RequestParams param = new RequestParams();
			param.put("app_id", pref.getString("appid", "0"));
			// SecurityUtil adds its fields for this route to the request, which already carries
			// app_id from pref (default "0").
			SecurityUtil.setSecurity(pref, param, "api/fenvomexSignTasks");
			HttpUtil.get("http://app.taskserver.example/index.php?r=api/fenvomexSignTasks", param, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					int code = response.optInt("code");
					// Code 0 only shows the server's info text; no task starts.
					if (code == 0) {
						Toast.makeText(context, response.optString("info"), Toast.LENGTH_LONG).show();
					} else {
						AppFenvomex appInfo = null;
						try {
							JSONArray jArray = response.optJSONArray("data");
							// A missing or empty data array means nothing to sign, so the task
							// starts directly.
							if (jArray == null || jArray.length() <= 0) {
								openOrInstall();
							} else {
								// Entries with force_sign 0 are skipped; each forced entry
								// overwrites the same object, so forced entries at index 1 and 3
								// leave index 3's fields in appInfo and app.
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject obj = jArray.optJSONObject(i);
									if (obj.optInt("force_sign") == 0) { // 非强制签到
										continue;
									} else { // 强制签到
										if (appInfo == null) {
											appInfo = new AppFenvomex();
										}
										appInfo.setAd_description(obj.optString("ad_description"));
										appInfo.setApp_id(obj.optString("app_id"));
										appInfo.setAd_name(obj.optString("ad_name"));
										// Unlike the optString calls, getString throws
										// JSONException when the key is absent; the catch below
										// then prints it and neither the task nor the dialog
										// starts.
										appInfo.setAd_package_name(obj.getString("ad_package_name"));
										appInfo.setAd_score(obj.optString("ad_score"));
										appInfo.setAd_slogn(obj.optString("ad_slogn"));
										appInfo.setId(obj.optString("id"));
										appInfo.setApp_size(obj.optString("app_size"));
										appInfo.setLast_sign_time(obj.optString("last_sign_time"));
										appInfo.setReportsigntime(obj.optString("reportsigntime"));
										appInfo.setSign_count(obj.optString("sign_count"));
										appInfo.setSign_number(obj.optString("sign_number"));
										appInfo.setAd_download_url(obj.optString("ad_download_url"));
										String iconUrl = obj.optString("ad_icon_url");
										// Icon paths without "http" are prefixed with the file
										// host, so "/a.png" becomes that host followed by
										// "/a.png".
										if (!iconUrl.contains("http")) {
											iconUrl = "http://filecdn.taskserver.example" + iconUrl;
										}
										appInfo.setAd_icon_url(iconUrl);
										app = new RecomTaskApp();
										app.setApp(appInfo);
										app.setTag(2);
									}
								}
								if (appInfo == null) {
									openOrInstall();
								}
								else {
									initDialog(appInfo.getAd_name());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// On failure only a toast appears; neither the task nor the dialog starts.
					Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
	}

	/**
	 * 方法描述：做任务:打开应用或下载应用
	 */
	private void openOrInstall() {
		// With no aaappInfo neither branch runs.
		if(aaappInfo != null && Mode == INSTALL){
			if(offerWall == null)
				offerWall = new Wpers(context);
			try {
				offerWall.startDownLoad(aaappInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(aaappInfo != null && Mode == OPEN){
			//打开应用
			AppUtils.doStartApplicationWithPackageName(context, aaappInfo.getPackageName());
			// The timer measures run time from this stored launch moment.
			editor.putLong("downLoadAppTime", System.currentTimeMillis());
			editor.commit();
			final Timer timer = new Timer();
			// java.util.Timer runs the first check after 3 s and then every 5 s; it stops when the
			// app leaves the foreground, or once moreThanTimes with limit 2 holds, after sending
			// message 3.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (AppUtils.isTopActivity(context, aaappInfo.getPackageName())) {
						if (AppUtils.moreThanTimes(System.currentTimeMillis(), pref.getLong("downLoadAppTime", 0), 2)) {// 运行超过2分钟
							timer.cancel();
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
						System.out.println("..........做任务中....");
					} else {// 强制退出定时器
						timer.cancel();
						System.out.println("..........退出试用任务....");
					}
				}
			}, 3000, 5000);
		}
	}
	
	/**
	 * 方法描述：初始化页面及数据
	 */
	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_downLoad = (TextView) findViewById(R.id.tv_downLoad);
		tv_down_score = (TextView)findViewById(R.id.tv_down_score);
		if(aaappInfo != null){
			ImageLoader.getInstance().displayImage(aaappInfo.getAdIconUrl(), iv_logo);
			tv_app_name.setText(aaappInfo.getAdName());
			tv_size.setText("大小：" + aaappInfo.getAppSize() +"M");
			// caltaLor is parsed as an int and divided by 100000.0, so "150000" shows "+1.5元";
			// non-integer text throws NumberFormatException.
			tv_score.setText("+"+Integer.parseInt(aaappInfo.getCaltaLor())/100000.0+"元");
			// 5000 is subtracted first: (150000 - 5000) / 100000.0 shows "+1.45元".
			tv_down_score.setText("+"+ (Integer.parseInt(aaappInfo.getCaltaLor()) - 5000) / 100000.0+"元");
			tv_desc.setText(aaappInfo.getAdDestription());
		}
		if(Mode == OPEN){
			tv_downLoad.setText("打开");
		}
		tv_downLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both counters default to 0, so with no stored limit 0 > 0 fails and the else
				// branch runs.
				int task_limit = pref.getInt("fenvomex_task_limit", 0);
				int today_fenvomex_task = pref.getInt("today_fenvomex_task", 0);
				if(task_limit>today_fenvomex_task){
					initFenvomexTask();
				}else {
					int wall_task_limit = pref.getInt("other_wall_task_limit", 0);
					int today_other_task = pref.getInt("today_other_task", 0);
					// When the other wall's count has reached its limit the dialog sets type 2,
					// else type 1; both then close this screen.
					if(wall_task_limit <= today_other_task){
						customDialog = new CustomDialog(ApplicationDetailActivity.this, R.style.CustomDialog, new CustomDialog.CustomDialogListener() {
							@Override
							public void onClick(View view) {
								myApplication.setType(2);
								customDialog.cancel();
								finish();
							}
						}, 1);
						customDialog.setContent("亲，你今天的推荐任务和更多任务都已经做完了哦,你只能去到分享任务继续赚钱了。");
					}else {
						customDialog = new CustomDialog(ApplicationDetailActivity.this, R.style.CustomDialog, new CustomDialog.CustomDialogListener() {
							@Override
							public void onClick(View view) {
								myApplication.setType(1);
								customDialog.cancel();
								finish();
							}
						}, 1);
						customDialog.setContent("亲，你今天的推荐任务已经做完了哦,你可以去到更多任务继续赚钱哦。");
					}
					customDialog.setTitle("任务提示");
					customDialog.setBtnStr("确定");
					customDialog.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again when the user returns, e.g. from the installer, so a
		// finished install relabels the button.
		if (AppUtils.checkPackage(context, aaappInfo.getPackageName())) { // 回到这里时已装好的应用直接打开
			Mode = OPEN;
			tv_downLoad.setText("打开");
		}
	}

	@Override
	protected void onDestroy() {
		// Called as a static method on Wpers, before super.onDestroy.
		Wpers.unregisterReceiver();  //注销下载的广播
		super.onDestroy();
	}

	/**
	 * The dialog ignores key presses (setAbleKeyDown false), so only its button closes it, after
	 * starting the sign-in flow.
	 */
	private void initDialog(String appName) {
		customDialog = new CustomDialog(this, R.style.CustomDialog, new CustomDialog.CustomDialogListener() {
			@Override
			public void onClick(View view) {
				// initFenvomexTask only ever stores tag 2, so from there winad_sign runs.
				if (app.getTag() == 1) {
					lezhuan_sign();
				} else {
					winad_sign();
				}
				customDialog.cancel();
			}
		}, 1);
		customDialog.setTitle(appName + "签到提醒");
		customDialog.setContent("亲，你还有任务未完成签到哦，请先完成当天的签到任务。");
		customDialog.setBtnStr("签到");
		customDialog.setAbleKeyDown(false);
		customDialog.show();
	}

	/** 强制签到 **/
	private void lezhuan_sign() {
		// The tag-1 path expects app to hold an AppInfo and uses its install id for the report.
		final AppInfo appInfo = (AppInfo) app.getApp();
		// An installed app is launched and polled; otherwise DownloadService is started with the
		// task and isRepeatDown true.
		if (AppUtils.checkPackage(context, appInfo.getPackage_name())) {
			AppUtils.doStartApplicationWithPackageName(context, appInfo.getPackage_name());
			editor.putLong("appRunningTime", System.currentTimeMillis());// 记录启动时间
			editor.commit();
			Toast.makeText(context, "试玩两分钟即完成签到！", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (AppUtils.isTopActivity(context, appInfo.getPackage_name())) {
						// After the limit, message 1 carries the install id in arg1 and the task
						// object in obj.
						if (AppUtils.moreThanTimes(System.currentTimeMillis(), pref.getLong("appRunningTime", 0), 2)) {
							Log.i("乐赚强制","---运行超过1分钟，开始签到。。。---");
							timer.cancel();
							Message msg = mHandler.obtainMessage(1, app.getApp());
							msg.what = 1;
							msg.arg1 = appInfo.getInstall_id();
							mHandler.sendMessage(msg);
						} else {
							Log.i("乐赚强制", "---正在签到。。。---");
							// appSignIsSuccess 1 marks a sign-in still running; the commit below
							// runs on every tick.
							editor.putInt("appSignIsSuccess", 1);
						}
					} else {// 强制退出定时器
						Log.i("乐赚强制","---退出签到---");
						timer.cancel();
					}
					editor.commit();
				}
			}, 3000, 5000);
		} else {
			Intent intent = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", appInfo);
			bundle.putBoolean("isRepeatDown", true);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
			Toast.makeText(this,"任务已被卸载，正在重新下载安装", Toast.LENGTH_LONG).show();
		}
	}

	/** 普通app强制签到 **/
	private void winad_sign() {
		// Same flow as lezhuan_sign, but for an AppFenvomex task, reinstalled through
		// HttpUtil.appDown.
		final AppFenvomex appFenvomex = (AppFenvomex) app.getApp();
		if (AppUtils.checkPackage(context, appFenvomex.getAd_package_name())) {
			AppUtils.doStartApplicationWithPackageName(context, appFenvomex.getAd_package_name());
			editor.putLong("appRunningTime", System.currentTimeMillis());// 记录启动时间
			editor.commit();
			Toast.makeText(context, "试玩两分钟即完成签到！", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (AppUtils.isTopActivity(context, appFenvomex.getAd_package_name())) {
						if (AppUtils.moreThanTimes(System.currentTimeMillis(), pref.getLong("appRunningTime", 0), 2)) {// 运行超过2分钟
							timer.cancel();
							Message msg = mHandler.obtainMessage(2, app.getApp());
							msg.what = 2;
							// id is parsed as an int for arg1; non-integer text throws
							// NumberFormatException on the timer thread.
							msg.arg1 = Integer.parseInt(appFenvomex.getId());
							mHandler.sendMessage(msg);
						} else {
							Log.i("强制","---正在签到。。。---");
							editor.putInt("appSignIsSuccess", 1);
						}
					} else {// 强制退出定时器
						Log.i("强制","---退出签到---");
						timer.cancel();
					}
					editor.commit();
				}
			}, 3000, 5000);
		} else {// 任务被卸载，重新下载并安装
			Toast.makeText(context,"任务已被卸载，正在重新下载安装", Toast.LENGTH_LONG).show();
			HttpUtil.appDown(appFenvomex.getAd_download_url(), appFenvomex.getAd_name(), context);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread creating the activity, the main thread,
	 * so timer results reach network calls and toasts there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 1: { // 乐赚
					RequestParams params = new RequestParams();
					params.put("app_id", pref.getString("appid", "0"));
					params.put("ad_install_id", msg.arg1);
					SecurityUtil.setSecurity(pref, params, "zhuanMi/reportSign");
					HttpUtil.get("http://app.taskserver.example/index.php?r=zhuanMi/reportSign", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								// appSignIsSuccess becomes 2 on code 1 and -1 on any other code or
								// on failure; a JSONException leaves it unchanged and uncommitted.
								if (response.getInt("code") == 1) { // 签到成功
									Toast.makeText(context, "恭喜您，签到成功！", Toast.LENGTH_SHORT).show();
									editor.putInt("appSignIsSuccess", 2);
								} else {
									Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
									editor.putInt("appSignIsSuccess", -1);
								}
								editor.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(context, "抱歉，签到失败！", Toast.LENGTH_SHORT).show();
							editor.putInt("appSignIsSuccess", -1);
							editor.commit();
						}
					});
					break;
				}
				case 2: { // 推荐任务签到
					RequestParams param = new RequestParams();
					param.put("app_id", pref.getString("appid", "0"));
					// The task id from arg1 is sent as callback_fenvomex_id; results are stored in
					// appSignIsSuccess just as in case 1.
					param.put("callback_fenvomex_id", msg.arg1);
					SecurityUtil.setSecurity(pref, param, "api/reportFenvomexSign");
					HttpUtil.get("http://app.taskserver.example/index.php?r=api/reportFenvomexSign", param, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								if (response.getInt("code") == 1) { // 签到成功
									Log.i("强制","---签到成功。。。---");
									Toast.makeText(context, "恭喜您，签到成功！", Toast.LENGTH_SHORT).show();
									editor.putInt("appSignIsSuccess", 2);
								} else {
									Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
									editor.putInt("appSignIsSuccess", -1);
								}
								editor.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(context, "抱歉，签到失败！", Toast.LENGTH_SHORT).show();
							editor.putInt("appSignIsSuccess", -1);
							editor.commit();
						}
					});
					break;
				}
				case 3:{  // 向服务器上报完成的任务
					final AAAppInfo adInfo = aaappInfo;
					// score is parsed before the request so the success toast can show it; every
					// field of aaappInfo is posted.
					final int score = Integer.parseInt(adInfo.getCaltaLor());
					RequestParams par = new RequestParams();
					par.put("app_id", pref.getString("appid", "0"));
					par.put("ad_id", adInfo.getAdId());
					par.put("ad_name", adInfo.getAdName());
					par.put("ad_slogn", adInfo.getAdSlogn());
					par.put("ad_destription", adInfo.getAdDestription());
					par.put("ad_package_name", adInfo.getPackageName());
					par.put("ad_score", adInfo.getCaltaLor());
					par.put("ad_icon_url", adInfo.getAdIconUrl());
					par.put("app_size", adInfo.getAppSize());
					par.put("ad_download_url", adInfo.getAdDownloadUrl());
					SecurityUtil.setSecurity(pref, par, "api/reportAd");
					HttpUtil.post("http://app.taskserver.example/index.php?r=api/reportAd", par, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// The shown reward uses score - 5000, the same deduction as
							// tv_down_score.
							Toast.makeText(context, adInfo.getAdName() + "....任务完成....+"
									+ AppUtils.Integral2Yuan(score - 5000), Toast.LENGTH_LONG).show();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(context, getResources().getString(R.string.sys_remind3), Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}
					});
					break;
				}
			}
		}
	};
}
