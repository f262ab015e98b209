/*
 * Builds the earn screen: a three-page ViewPager whose tabs show recommended tasks, a menu of
 * external offer walls and share tasks, and which stores the chosen page in MyApplication so
 * onResume can restore it. The recommended grid is filled by a chain of calls (getResourceList,
 * the Wpers offer wall, init_Dianjoy, then setEasypushRes), each appending to infoList, and the
 * last one posts message 6 to mHandler. A parallel chain (initLezhuanTask, initFenvomexTask, then
 * DevInit.getTaskAdList) fills depthAppList and ends with message 2, while loadShareAPP fills
 * shareAppList and a pinned notice. The flags isGet, canGetDepthTask and reporting keep a chain or
 * report from starting again while one is pending, and SharedPreferences counters track daily task
 * quotas and scores.
 */
package cn.fenvomex.studentsearn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.caltalor.AAAppInfo;
import cc.caltalor.AAInfoListListener;
import cc.caltalor.AAManager;
import cc.caltalor.AAScoreListener;
import cc.caltalor.Wpers;

import cn.dm.android.DMOfferWall;
import cn.dm.android.listener.CheckPointListener;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;
import cn.fenvomex.studentsearn.AppDetailOfDianJoyActivity;
import cn.fenvomex.studentsearn.ApplicationDetailActivity;
import cn.fenvomex.studentsearn.DownLoadAppActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.ShareDetailActivity;
import cn.fenvomex.studentsearn.adapter.DepthTaskAdapter;
import cn.fenvomex.studentsearn.adapter.MyPagerAdapter;
import cn.fenvomex.studentsearn.adapter.RecommendTaskAdapter;
import cn.fenvomex.studentsearn.adapter.ShareTaskAdapter;
import cn.fenvomex.studentsearn.common.MyApplication;
import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.model.AppFenvomex;
import cn.fenvomex.studentsearn.model.App_DianJoy;
import cn.fenvomex.studentsearn.model.RecomTaskApp;
import cn.fenvomex.studentsearn.model.ShareApp;
import cn.fenvomex.studentsearn.utils.AppUtils;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;
import cn.fenvomex.studentsearn.view.CustomDialog;
import cn.fenvomex.studentsearn.view.CustomProgressDialog;
import cn.fenvomex.studentsearn.view.MyGridView;
import cn.fenvomex.studentsearn.view.RefreshListView;

import com.lezhuanaa.DevInit;
import com.lezhuanaa.GetAdListListener;
import com.lezhuanaa.GetAdTaskListListener;
import com.lezhuanaa.OnAddPointsListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.midi.wall.sdk.AdWall;
import net.midi.wall.sdk.IAdWallEarnPointsNotifier;
import net.midi.wall.sdk.IAdWallGetPointsNotifier;
import net.youmi.android.offers.OffersManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for several SDKs at once: AAScoreListener and AAInfoListListener are
 * registered through AAManager and Wpers in initPager1, IAdWallGetPointsNotifier through
 * AdWall.getPoints(this), the depth task list through DevInit.getTaskAdList(..., this), and
 * OnAddPointsListener through the static accessor near the end.
 */
public class EarnFragment extends Fragment implements View.OnClickListener, AAScoreListener, AAInfoListListener,
		IAdWallGetPointsNotifier,GetAdTaskListListener,OnAddPointsListener {
	private static final String TAG = "EarnFragment";
	private LinearLayout ll_share_progressBar,ll_bt_notice,ll_notice;
	private TextView tv_recommended, tv_more_task, tv_share_task;
	private RelativeLayout rl_domob, rl_youmi, rl_midi, rl_app_task,rl_depth_task;
	private ViewPager mViewPager;
	/**
	 * Page views in ViewPager order. Index 0 is the recommended page, 1 the offer-wall menu and 2
	 * the share page, matching the tab indices used in onClick, onPageSelected and MyApplication's
	 * type.
	 */
	private List<View> lists = new ArrayList<View>();
	private View pager1, pager2, pager3, moreView;
	private TextView tv_app_list, tv_blew_app_list, tv_depth_task,tv_blew_depth_task, tv_share_count,tv_shareTitle,tv_shareContent,tv_none_appTask,tv_none_depthTask;
	private GridView appGridView;
	private MyPagerAdapter myPagerAdapter;
	private Wpers offerWall;
	/**
	 * Entries are wrapped in RecomTaskApp, whose tag tells the payload type. In infoList, 1 is
	 * AppInfo, 2 is AAAppInfo and 3 is App_DianJoy. In depthAppList, 1 is AppInfo, 2 is
	 * AppFenvomex and 3 is App_DianJoy.
	 */
	private ArrayList<RecomTaskApp> infoList,depthAppList;
	private ArrayList<ShareApp> shareAppList;
	private RefreshListView shareListView,refreshList,depthListView;
	public CustomProgressDialog progressDialog;
	/**
	 * The grid's onScroll writes count and lastItem as zero-based indices of the last item and the
	 * last visible item. nextPageStart is the paging offset reported by Wpers, or -1 once a page
	 * returned fewer than 9 entries, which stops further scroll loads.
	 */
	private int count = 0;
	private int lastItem;
	private int nextPageStart;
	/**
	 * isScroll marks that a load came from scrolling to the end, so message 6 moves the grid
	 * position. isGet and canGetDepthTask are cleared while the recommended or depth chain runs,
	 * and only messages 6 and 2 set them back.
	 */
	private boolean isScroll = false;
	private boolean isGet = true;
	private boolean canGetDepthTask = true;
	private ProgressBar pg_task_progressBar,pg_depth_progressBar;
	private CustomDialog customDialog;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private DepthTaskAdapter dAdapter;
	private RecommendTaskAdapter rAdapter;
	private ShareTaskAdapter sAdapter;
	/**
	 * Set while a reportAd request is in flight, so a second message 7 arriving before the reply
	 * is dropped rather than reported twice.
	 */
	private boolean reporting = false;
	private MyApplication myApplication;
	/**
	 * Last instance whose view was created, handed out by the static OnAddPointsListener(). It is
	 * null until onCreateView first runs.
	 */
	private static EarnFragment me;
	/**
	 * Share post whose title carried the notice prefix. It fills the notice panel instead of the
	 * list and is opened by ll_bt_notice.
	 */
	private ShareApp noticeApp;
	/**
	 * Applies list results through message codes. 2 finishes a depth load, 3 awards points via
	 * addIntegral, 5 creates the share adapter, 6 finishes a recommended load and 7 reports a
	 * finished AA task; any other value dismisses progressDialog.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// The first depth load creates and attaches the adapter; later loads reuse it and
				// end the pull-to-refresh animation. canGetDepthTask is reopened last so
				// initDepthTask can start another chain.
				if(depthAppList.size() <= 0){
					tv_none_depthTask.setVisibility(View.VISIBLE);
				}
				if(depthListView != null){
					if(dAdapter == null){
						dAdapter = new DepthTaskAdapter(getActivity(),depthAppList);
						depthListView.setAdapter(dAdapter);
					}else{
						dAdapter.notifyDataSetChanged();
						depthListView.onRefreshFinish();
					}
				}
				canGetDepthTask = true;
				break;
			case 3:
				int points = msg.arg1;
				// Message 3 carries the points in arg1 and uses the coco_app string resource as
				// the reason sent to the server.
				addIntegral(points, getActivity().getResources().getString(R.string.coco_app));
				break;
			case 5:
				sAdapter = new ShareTaskAdapter(getActivity(), shareAppList);
				shareListView.setAdapter(sAdapter);
				break;
			case 6:
				if(infoList.size() <= 0){
					tv_none_appTask.setVisibility(View.VISIBLE);
				}
				// rAdapter doubles as a first-load marker. The first load hides the footer and
				// attaches the adapter; later loads only notify it and end the refresh.
				if (rAdapter == null) {
					moreView.setVisibility(View.GONE);
					rAdapter = new RecommendTaskAdapter(getActivity(),infoList);
					appGridView.setAdapter(rAdapter);
				} else {
					rAdapter.notifyDataSetChanged();
					refreshList.onRefreshFinish();
				}
				// After a scroll load the grid jumps to count / 9 * 5 in integer arithmetic. For
				// example, count 27 gives 27 / 9 = 3, and 3 * 5 = 15. When count is 10 or less the
				// position stays as it is.
				if (count > 10 && isScroll) {
					appGridView.setSelection(count / 9 * 5);
					rAdapter.notifyDataSetChanged();
				}
				// Reopening isGet lets the next pull-down refresh or first grid build start a new
				// recommended chain.
				isGet = true;
				refreshList.setVisibility(View.VISIBLE);
				break;
			case 7:
				// The AA score is parsed from getCaltaLor and sent with the app's details. On code
				// 1, today_fenvomex_task goes up by one and the toast shows Integral2Yuan of the
				// score minus 5000; for example, 8000 gives Integral2Yuan(3000).
				if(!reporting){
					reporting = true;
					final AAAppInfo appInfo = (AAAppInfo) msg.obj;
					final int score = Integer.parseInt(appInfo.getCaltaLor());
					RequestParams params = new RequestParams();
					params.put("app_id", pref.getString("appid", "0"));
					params.put("ad_id", appInfo.getAdId());
					params.put("ad_name", appInfo.getAdName());
					params.put("ad_slogn", appInfo.getAdSlogn());
					params.put("ad_destription", appInfo.getAdDestription());
					params.put("ad_package_name", appInfo.getPackageName());
					params.put("ad_score", appInfo.getCaltaLor());
					params.put("ad_icon_url", appInfo.getAdIconUrl());
					params.put("app_size", appInfo.getAppSize());
					params.put("ad_download_url", appInfo.getAdDownloadUrl());
					SecurityUtil.setSecurity(pref, params, "api/reportAd");
					HttpUtil.post("http://app.taskhub.example/index.php?r=api/reportAd", params,	new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,  JSONObject response) {
							if (response.optInt("code") == 1) {
								editor.putInt("today_fenvomex_task",pref.getInt("today_fenvomex_task", 0) + 1);
								editor.commit();
								Toast.makeText(getActivity(),appInfo.getAdName() + response.optString("info") + AppUtils.Integral2Yuan((score - 5000)), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(),response.optString("info"), Toast.LENGTH_SHORT).show();
							}
							// Both reply paths clear reporting, so the next message 7 can be
							// reported.
							reporting = false;
						};

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							// getResources needs the fragment to be attached, so the failure toast
							// is shown only while isAdded holds.
							if (isAdded())
								Toast.makeText(getActivity(),getResources().getString(R.string.sys_remind3), Toast.LENGTH_SHORT).show();
							reporting = false;
							super.onFailure(statusCode, headers,throwable, errorResponse);
						}
					});
				}
				break;
			default:
				progressDialog.dismiss();
				break;
			}
		};
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Set first so OnAddPointsListener() can return this instance as soon as the view exists.
		me = this;
		View view = inflater.inflate(R.layout.fragment_earn, container, false);
		// The extra layouts are inflated without a parent. The three pages reach MyPagerAdapter
		// through lists, and moreView is the loading footer toggled by the grid's scroll handler
		// and by message 6.
		moreView = inflater.inflate(R.layout.load, null);
		pager1 = inflater.inflate(R.layout.recom_task, null);
		pager2 = inflater.inflate(R.layout.more_task, null);
		pager3 = inflater.inflate(R.layout.share_task, null);
		tv_recommended = (TextView) view.findViewById(R.id.tv_recommended);
		tv_more_task = (TextView) view.findViewById(R.id.tv_more_task);
		tv_share_task = (TextView) view.findViewById(R.id.tv_share_task);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		rl_domob = (RelativeLayout) pager2.findViewById(R.id.rl_domob);
		rl_youmi = (RelativeLayout) pager2.findViewById(R.id.rl_youmi);
		rl_midi = (RelativeLayout) pager2.findViewById(R.id.rl_midi);
		// Shown by the three offer-wall buttons once today_other_task has reached
		// other_wall_task_limit. Its button switches to the recommended page and closes the
		// dialog.
		customDialog = new CustomDialog(getActivity(), R.style.CustomDialog, new CustomDialog.CustomDialogListener() {

			@Override
			public void onClick(View view) {
				mViewPager.setCurrentItem(0);
				customDialog.cancel();
			}
		}, 1);
		customDialog.setTitle("任务提示");
		customDialog.setContent("亲，你今天的更多任务已经做完了哦,你可以去推荐任务继续做。");
		customDialog.setBtnStr("确定");
		// MyApplication carries the selected page type, plus the resource id and share results
		// that onResume reads back.
		myApplication = (MyApplication)getActivity().getApplication();
		tv_recommended.setOnClickListener(this);
		tv_more_task.setOnClickListener(this);
		tv_share_task.setOnClickListener(this);
		rl_domob.setOnClickListener(this);
		rl_youmi.setOnClickListener(this);
		rl_midi.setOnClickListener(this);
		// The add order fixes the page indices used by onClick and onPageSelected.
		lists.add(pager1);
		lists.add(pager2);
		lists.add(pager3);
		// initData attaches the pager adapter and loads pref and editor, which onResume and
		// onClick read, so it has to run before the view is returned.
		initData();
		return view;
	}

	private void initData() {
		myPagerAdapter = new MyPagerAdapter(lists);
		mViewPager.setAdapter(myPagerAdapter);
		// Pages 0 and 2 are loaded lazily the first time they are selected with an empty list.
		// Each selection of pages 0 to 2 restyles the three tabs and stores the page index in
		// MyApplication.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					if(infoList == null || infoList.size() == 0){
						initPager1(pager1);
					}
					tv_recommended.setTextColor(getResources().getColor(R.color.white1));
					tv_recommended.setBackgroundResource(R.drawable.corner_left_yellow);
					tv_share_task.setTextColor(getResources().getColor(R.color.title_background));
					tv_share_task.setBackgroundResource(R.drawable.corner_right_white1);
					tv_more_task.setTextColor(getResources().getColor(R.color.title_background));
					tv_more_task.setBackgroundResource(R.color.white1);
					myApplication.setType(0);
					break;
				case 1:
					tv_recommended.setTextColor(getResources().getColor(R.color.title_background));
					tv_recommended.setBackgroundResource(R.drawable.corner_left_white1);
					tv_share_task.setTextColor(getResources().getColor(R.color.title_background));
					tv_share_task.setBackgroundResource(R.drawable.corner_right_white1);
					tv_more_task.setTextColor(getResources().getColor(R.color.white1));
					tv_more_task.setBackgroundResource(R.drawable.corner_right_yellow);
					myApplication.setType(1);
					break;
				case 2:
					if(shareAppList == null || shareAppList.size() == 0){
						initPager3(pager3);
					}
					tv_recommended.setTextColor(getResources().getColor(R.color.title_background));
					tv_recommended.setBackgroundResource(R.drawable.corner_left_white1);
					tv_share_task.setTextColor(getResources().getColor(R.color.white1));
					tv_share_task.setBackgroundResource(R.drawable.corner_right_yellow);
					tv_more_task.setTextColor(getResources().getColor(R.color.title_background));
					tv_more_task.setBackgroundResource(R.color.white1);
					myApplication.setType(2);
					break;
				default:
					break;
				}
			}
		});
		// Daily counters, quotas, the app id and the sign-in result all live in this one private
		// preferences file; editor is kept for the writes.
		pref = getActivity().getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	@Override
	public void onResume() {
		// Restores the last page from MyApplication. callOnClick runs onClick, which moves the
		// pager. setCurrentItem on the page already shown reports no page change, so pages 0 and 2
		// also check for an empty list here. An unknown type falls back to page 0.
		int type = myApplication.getType();
		switch (type) {
		case 0:
			tv_recommended.callOnClick();
			if(infoList == null || infoList.size() == 0){
				initPager1(pager1);
			}
			myApplication.setType(0);
			break;
		case 1:
			tv_more_task.callOnClick();
			myApplication.setType(1);
			break;
		case 2:
			tv_share_task.callOnClick();
			if(shareAppList == null || shareAppList.size() == 0){
				initPager3(pager3);
			}
			myApplication.setType(2);
			break;
		default:
			tv_recommended.callOnClick();
			myApplication.setType(0);
			break;
		}
		// appSignIsSuccess holds a sign-in result left by another screen. 1 and -1 show a failure
		// toast, and 2 reloads the depth list. Each value is reset to 0 so it is acted on only
		// once.
		if (pref.getInt("appSignIsSuccess", 0) == 1) {
			Toast.makeText(getActivity(), "签到失败，试玩没超过2分钟", Toast.LENGTH_SHORT).show();
			editor.putInt("appSignIsSuccess", 0);
			editor.commit();
		}else if(pref.getInt("appSignIsSuccess", 0) == 2){
			initDepthTask();
			editor.putInt("appSignIsSuccess", 0);
			editor.commit();
		}else if(pref.getInt("appSignIsSuccess", 0) == -1){
			Toast.makeText(getActivity(), "签到失败，还没到签到时间！", Toast.LENGTH_SHORT).show();
			editor.putInt("appSignIsSuccess", 0);
			editor.commit();
		}
		// Polls the DMOfferWall balance on every resume so offers finished on that wall are
		// counted.
		addDMPoint();
		// Scans backwards and drops at most one tag-1 entry whose resource id equals
		// myApplication.getResourceId(). Only tag 1 is checked because only that payload can be
		// cast to AppInfo.
		if(infoList != null && infoList.size() > 0){
			RecomTaskApp app = new RecomTaskApp();
			for (int i = infoList.size()-1; i >= 0; i--) {
				app = infoList.get(i);
				if(app.getTag() == 1 && ((AppInfo)app.getApp()).getResource_id() == myApplication.getResourceId()){
					infoList.remove(i);
					break;
				}
			}
			if(rAdapter != null){
				rAdapter.notifyDataSetChanged();
			}
		}
		if(shareAppList != null && shareAppList.size() > 0){
			// Only the part of target before the first underscore is compared with each share id.
			// For example, "12_3" sets every entry with id 12 to myApplication.getShare_count().
			// Resetting target to "0_0" keeps the same update from repeating on the next resume.
			String[] target = myApplication.getTarget().split("_");
			ShareApp app = new ShareApp();
			for (int i = shareAppList.size()-1; i >= 0; i--) {
				app = shareAppList.get(i);
				if(target[0].equals(String.valueOf(app.getId()))){
					shareAppList.get(i).setShare_count(myApplication.getShare_count());
				}
			}
			myApplication.setTarget("0_0");
			if(sAdapter != null){
				sAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	/**
	 * Handles the three tabs and views inside the pages; the page views only get this listener
	 * after initPager1 or initPager3 has run.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recommended:
			mViewPager.setCurrentItem(0);
			myApplication.setType(0);
			break;
		case R.id.tv_more_task:
			mViewPager.setCurrentItem(1);
			myApplication.setType(1);
			break;
		case R.id.tv_share_task:
			mViewPager.setCurrentItem(2);
			myApplication.setType(2);
			break;
		case R.id.rl_domob:
			// Each wall opens only while other_wall_task_limit is greater than today_other_task.
			// For example, a limit of 3 with 3 done shows the dialog. With neither key stored, 0 >
			// 0 fails too, so the dialog appears.
			if (pref.getInt("other_wall_task_limit", 0) > pref.getInt("today_other_task", 0)) {
				DMOfferWall.getInstance(getActivity()).showOfferWall(getActivity());
			} else {
				customDialog.show();
			}
			break;
		case R.id.rl_youmi:
			if (pref.getInt("other_wall_task_limit", 0) > pref.getInt("today_other_task", 0)) {
				OffersManager.getInstance(getActivity()).showOffersWall();
			} else {
				customDialog.show();
			}
			break;
		case R.id.rl_midi:
			if (pref.getInt("other_wall_task_limit", 0) > pref.getInt("today_other_task", 0)) {
				// The midi wall raises today_other_task through its earn callback; the DMOfferWall
				// count is raised in addDMPoint instead.
				AdWall.getPoints(this);
				AdWall.setEarnPointsListener(new IAdWallEarnPointsNotifier() {

					@Override
					public void onEarnPoints(String appName, String pointsName, Integer pointsValue) {
						editor.putInt("today_other_task", pref.getInt("today_other_task", 0) + 1);
						editor.commit();
					}
				});
				AdWall.showAppOffers(null);
			} else {
				customDialog.show();
			}
			break;
		case R.id.tv_app_list:
			// Switches page 0 to the app grid. The empty label is toggled only once a load has
			// created infoList.
			if(infoList != null){
				if(infoList.size() > 0){
					tv_none_appTask.setVisibility(View.GONE);
				}else{
					tv_none_appTask.setVisibility(View.VISIBLE);
				}
			}
			rl_app_task.setVisibility(View.VISIBLE);
			rl_depth_task.setVisibility(View.GONE);
			tv_blew_app_list.setBackgroundColor(getResources().getColor(R.color.title_background));
			tv_blew_depth_task.setBackgroundColor(getResources().getColor(R.color.graythem));
			tv_none_depthTask.setVisibility(View.GONE);
			break;
		case R.id.tv_depth_task:
			if(depthAppList != null){
				if(depthAppList.size() > 0){
					tv_none_depthTask.setVisibility(View.GONE);
				}else{
					tv_none_depthTask.setVisibility(View.VISIBLE);
				}
			}
			// The depth list is looked up and loaded on the first tap only; after that, its
			// pull-down refresh reruns initDepthTask.
			if(depthListView == null){
				depthListView = (RefreshListView) pager1.findViewById(R.id.lv_depth_task);
				depthListView.setVisibility(View.VISIBLE);
				initDepthTask();
				depthListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

					@Override
					public void pullUpLoadMore() {
					}

					@Override
					public void pullDownRefresh() {
						initDepthTask();
					}
				});
			}
			rl_app_task.setVisibility(View.GONE);
			rl_depth_task.setVisibility(View.VISIBLE);
			tv_blew_app_list.setBackgroundColor(getResources().getColor(R.color.graythem));
			tv_blew_depth_task.setBackgroundColor(getResources().getColor(R.color.title_background));
			tv_none_appTask.setVisibility(View.GONE);
			break;
		// noticeApp exists only after loadShareAPP has seen a notice post, so taps before that do
		// nothing.
		case R.id.ll_bt_notice:
			if(noticeApp != null){
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putSerializable("item", noticeApp);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ShareDetailActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets up page 0. It creates the Wpers wall with this fragment as list listener and AAManager
	 * score listener, then gives refreshList a one-row adapter whose row hosts the grid. Loading
	 * starts when that row is first built, not here.
	 */
	public void initPager1(View pager) {
		offerWall = new Wpers(getActivity());
		offerWall.setAdInfoListListener(this);
		AAManager.setCaltaLorListener(this);
		refreshList = (RefreshListView) pager.findViewById(R.id.lv_recommend_task);
		// A count of 1 means the list shows exactly one row; the grid sits inside it, so
		// pull-to-refresh covers the whole grid.
		refreshList.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// The grid and its listeners are created only when no recycled row is passed in,
				// so they are set up once per row view.
				if (view == null) {
					view = View.inflate(getActivity(), R.layout.gridview, null);
					appGridView = (MyGridView) view.findViewById(R.id.gv_recommend_task);
					if(infoList == null || infoList.size() <= 0){
						initPagerData();
					}
					appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long itemId) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The tag picks both the cast and the detail screen. 1 opens
							// DownLoadAppActivity with AppInfo, 2 opens ApplicationDetailActivity
							// with AAAppInfo, and any other tag opens AppDetailOfDianJoyActivity
							// with App_DianJoy.
							if(infoList.get(itemPosition).getTag() == 1){
								bundle.putSerializable("item", (AppInfo)infoList.get(itemPosition).getApp());
								intent.putExtras(bundle);
								intent.setClass(getActivity(), DownLoadAppActivity.class);
							}else if(infoList.get(itemPosition).getTag() == 2){
								bundle.putSerializable("item", (AAAppInfo)infoList.get(itemPosition).getApp());
								intent.putExtras(bundle);
								intent.setClass(getActivity(), ApplicationDetailActivity.class);
							}else{
								bundle.putSerializable("item", (App_DianJoy)infoList.get(itemPosition).getApp());
								intent.putExtras(bundle);
								intent.setClass(getActivity(), AppDetailOfDianJoyActivity.class);
							}
							startActivity(intent);
						}
					});
					appGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {

							// Asks Wpers for the next page when scrolling stops with the final
							// item visible and paging has not ended. For example, 20 items with
							// first visible 12 and 8 visible gives lastItem 19 and count 19, so a
							// load starts.
							if (lastItem == count && nextPageStart != -1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								moreView.setVisibility(View.VISIBLE);
								offerWall.loadData();
								isScroll = true;
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

							// Both values are zero-based, so lastItem == count means the last grid
							// item is on screen.
							lastItem = firstVisibleItem + visibleItemCount - 1;
							count = totalItemCount - 1;

						}
					});
				}

				return view;
			}

		});
		refreshList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void pullUpLoadMore() {

			}
			@Override
			public void pullDownRefresh() {
				// Pull-down restarts the whole recommended chain through initPagerData, which
				// ignores the request while a load is still running.
				initPagerData();
			}
		});
		// These page-0 views are read by onClick, both chains and the handler, so initPager1 must
		// run before any of them.
		pg_task_progressBar = (ProgressBar) pager.findViewById(R.id.pg_task_progressBar);
		pg_depth_progressBar = (ProgressBar) pager.findViewById(R.id.pg_depth_progressBar);
		rl_app_task = (RelativeLayout) pager.findViewById(R.id.rl_app_task);
		rl_depth_task = (RelativeLayout) pager.findViewById(R.id.rl_depth_task);
		tv_depth_task = (TextView) pager.findViewById(R.id.tv_depth_task);
		tv_app_list = (TextView) pager.findViewById(R.id.tv_app_list);
		tv_blew_app_list = (TextView) pager.findViewById(R.id.tv_blew_app_list);
		tv_blew_depth_task = (TextView) pager.findViewById(R.id.tv_blew_depth_task);
		tv_none_appTask = (TextView) pager.findViewById(R.id.tv_none_appTask);
		tv_none_depthTask = (TextView) pager.findViewById(R.id.tv_none_depthTask);
		tv_app_list.setOnClickListener(this);
		tv_depth_task.setOnClickListener(this);
	}
	/**
	 * Starts the depth chain only when no earlier one is pending. The list is emptied first
	 * because every step of the chain only appends.
	 */
	private void initDepthTask(){
		if(canGetDepthTask){
			canGetDepthTask = false;
			if(depthAppList == null){
				depthAppList = new ArrayList<RecomTaskApp>();
			}else{
				depthAppList.removeAll(depthAppList);
			}
			initLezhuanTask();
		}
	}
	/**
	 * Second step of the depth chain. It adds tag-2 AppFenvomex entries, then hands over to
	 * DevInit.getTaskAdList with this fragment as listener.
	 */
	private void initFenvomexTask(){
		RequestParams param = new RequestParams();
		param.put("app_id", pref.getString("appid", "0"));
		SecurityUtil.setSecurity(pref, param, "api/fenvomexSignTasks");
		HttpUtil.get("http://app.taskhub.example/index.php?r=api/fenvomexSignTasks", param, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					// A missing field throws JSONException, which drops the remaining entries but
					// still lets the chain continue below.
					JSONArray jArray = response.getJSONArray("data");
					if(jArray != null && jArray.length() > 0){
						JSONObject obj;
						for (int i = 0; i < jArray.length(); i++) {
							obj = jArray.getJSONObject(i);
							AppFenvomex appInfo = new AppFenvomex();
							appInfo.setAd_description(obj.getString("ad_description"));
							appInfo.setApp_id(obj.getString("app_id"));
							appInfo.setAd_name(obj.getString("ad_name"));
							appInfo.setAd_package_name(obj.getString("ad_package_name"));
							appInfo.setAd_score(obj.getString("ad_score"));
							appInfo.setAd_slogn(obj.getString("ad_slogn"));
							appInfo.setId(obj.getString("id"));
							appInfo.setApp_size(obj.getString("app_size"));
							appInfo.setLast_sign_time(obj.getString("last_sign_time"));
							appInfo.setReportsigntime(obj.getString("reportsigntime"));
							appInfo.setSign_count(obj.getString("sign_count"));
							appInfo.setSign_number(obj.getString("sign_number"));
							appInfo.setAd_download_url(obj.getString("ad_download_url"));
							String iconUrl = obj.getString("ad_icon_url");
							// Values without "http" are treated as paths and get the file host
							// prefixed.
							if(!iconUrl.contains("http")){
								iconUrl = "http://filecdn.taskhub.example" + iconUrl;
							}
							appInfo.setAd_icon_url(iconUrl);
							RecomTaskApp app = new RecomTaskApp();
							app.setApp(appInfo);
							app.setTag(2);
							depthAppList.add(app);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DevInit.getTaskAdList(getActivity().getApplicationContext(), EarnFragment.this);
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// On failure, the chain goes on only while the fragment is attached.
				if (isAdded()) {
					DevInit.getTaskAdList(getActivity().getApplicationContext(), EarnFragment.this);
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	/**
	 * First step of the depth chain. Success and failure both continue with initFenvomexTask, so a
	 * failed first step still loads the later sources.
	 */
	private void initLezhuanTask(){
		RequestParams params = new RequestParams();
		params.put("app_id",pref.getString("appid", "0"));
		SecurityUtil.setSecurity(pref, params, "zhuanMi/unfinishedSignList");
		HttpUtil.get("http://app.taskhub.example/index.php?r=zhuanMi/unfinishedSignList", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if(response.getInt("code") != 1){
						Toast.makeText(getActivity(), "云帆数据加载失败", Toast.LENGTH_SHORT).show();
					}else{
						JSONArray jArray = response.getJSONArray("data");
						if(jArray != null && jArray.length() > 0){
							JSONObject obj,childObj;
							for (int i = 0; i < jArray.length(); i++) {
								obj = jArray.getJSONObject(i);
								// Rows whose resourceArr is an empty JSON array carry no resource
								// and are skipped. The others become tag-1 AppInfo entries with
								// sign-in progress and integral.
								if(!obj.getString("resourceArr").equals("[]")){
									childObj = obj.getJSONObject("resourceArr");
									AppInfo appInfo = new AppInfo();
									appInfo.setInstall_id(obj.getInt("ad_install_id"));
									if (childObj != null) {
										appInfo.setTitle(childObj.getString("title"));
										appInfo.setResource_id(childObj.getInt("id"));
										appInfo.setAdId(childObj.getInt("ad_id"));
										appInfo.setResource_size(childObj.getString("resource_size"));
										appInfo.setB_type(childObj.getInt("btype"));
										String fileUrl = childObj.getString("file");
										String iconUrl = childObj.getString("icon");
										if (!fileUrl.contains("http")) {
											fileUrl = "http://filecdn.taskhub.example" + fileUrl;
										}
										if (!iconUrl.contains("http")) {
											iconUrl = "http://filecdn.taskhub.example" + iconUrl;
										}
										appInfo.setFile(fileUrl);
										appInfo.setIcon(iconUrl);}
									appInfo.setSign_times(obj.getInt("sign_count"));
									appInfo.setNeedSign_times(obj.getInt("sign_number"));
									appInfo.setSign_rules(obj.getInt("reportsigntime"));
									appInfo.setPackage_name(obj.getString("package_name"));
									appInfo.setIsAddIntegral(obj.getInt("is_add_integral"));
									appInfo.setScore(obj.getInt("integral"));               
									RecomTaskApp app = new RecomTaskApp();
									app.setApp(appInfo);
									app.setTag(1);
									depthAppList.add(app);
								}
							}
						}
					}
				} catch (JSONException e) {
                    e.printStackTrace();
				}
				initFenvomexTask();
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				initFenvomexTask();
				if (isAdded())
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
		
	}
	/**
	 * Starts the recommended chain only if none is pending; message 6 sets isGet back to true when
	 * the chain ends.
	 */
	private void initPagerData() {
		if (isGet) {
			isGet = false;
			getResourceList();
		}
	}

	/**
	 * Sets up page 2 and starts the first share load with the spinner visible. The item handler
	 * subtracts one from the position, so list position 1 reads shareAppList index 0.
	 */
	private void initPager3(View pager) {
		shareListView = (RefreshListView) pager.findViewById(R.id.lv_share_task);
		shareListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void pullUpLoadMore() {
			}
			@Override
			public void pullDownRefresh() {
				loadShareAPP();	
			}
		});
		tv_shareTitle = (TextView) pager.findViewById(R.id.tv_shareTitle);
		tv_shareContent = (TextView) pager.findViewById(R.id.tv_shareContent);
		tv_share_count = (TextView) pager.findViewById(R.id.tv_share_count);
		ll_notice = (LinearLayout) pager.findViewById(R.id.ll_notice);
		ll_bt_notice = (LinearLayout) pager.findViewById(R.id.ll_bt_notice);
		ll_share_progressBar = (LinearLayout) pager.findViewById(R.id.ll_share_progressBar);
		ll_share_progressBar.setVisibility(View.VISIBLE);
		loadShareAPP();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ll_bt_notice.setOnClickListener(this);
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bundle.putSerializable("item", shareAppList.get(position-1));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ShareDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches up to 10 posts. The list is rebuilt only when data is non-empty, so an empty reply
	 * keeps the old items. Titles with the notice prefix fill the notice panel and noticeApp;
	 * other posts are added unless ShareApp.equals finds them already present.
	 */
	public void loadShareAPP(){
		RequestParams params = new RequestParams();
		params.put("app_id", pref.getString("appid", "0"));
		params.put("limit", 10);
		SecurityUtil.setSecurity(pref, params, "zhuanMi/getPostList");
		HttpUtil.get("http://app.taskhub.example/index.php?r=zhuanMi/getPostList", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if (response.getInt("code") != 1) {
						Toast.makeText(getActivity(),response.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						JSONArray jArray = response.getJSONArray("data");
						if(jArray != null && jArray.length() > 0){
							if(shareAppList == null){
								shareAppList = new ArrayList<ShareApp>();
							}else{
								shareAppList.removeAll(shareAppList);
							}
							JSONObject obj;
							for (int i = 0; i < jArray.length(); i++) {
								obj = jArray.getJSONObject(i);
								if(!obj.getString("title").contains("最新公告：")){
									ShareApp app = new ShareApp();
									app.setId(obj.getInt("id"));
									app.setTitle(obj.getString("title"));
									app.setDesc(obj.getString("description"));
									app.setPromoteUrl(obj.getString("promote_url"));
									app.setShare_count(obj.getInt("share_count"));
									app.setShare_integral(obj.getInt("share_integral"));
									app.setLimit_share_count(obj.getInt("limit_share_count"));
									String iconUrl = obj.getString("icon");
									if (!iconUrl.contains("http")) {
										iconUrl = "http://app.taskhub.example" + iconUrl;
									}
									app.setIcon(iconUrl);
									if(!shareAppList.contains(app)){
										shareAppList.add(app);
									}
								}else{
									String title = obj.getString("title").replace("最新公告：", "");
									ll_notice.setVisibility(View.VISIBLE);
									tv_shareTitle.setText(title);
									tv_shareContent.setText(obj.getString("description"));
									// For example, share_integral 50000 gives 50000 * 2.0 / 100000
									// = 1.0, shown as +1.0 followed by the suffix.
									tv_share_count.setText("+"+(obj.getInt("share_integral")*2.0/100000)+"元");
									noticeApp = new ShareApp();
									noticeApp.setId(obj.getInt("id"));
									noticeApp.setTitle(obj.getString("title"));
									noticeApp.setDesc(obj.getString("description"));
									noticeApp.setPromoteUrl(obj.getString("promote_url"));
									noticeApp.setShare_count(obj.getInt("share_count"));
									noticeApp.setShare_integral(obj.getInt("share_integral"));
									noticeApp.setLimit_share_count(obj.getInt("limit_share_count"));
									String iconUrl = obj.getString("icon");
									if (!iconUrl.contains("http")) {
										iconUrl = "http://app.taskhub.example" + iconUrl;
									}
									noticeApp.setIcon(iconUrl);
								}
							}
							// The first load creates the adapter through message 5; later loads
							// notify it and end the pull-down refresh.
							if(sAdapter == null){
								Message msg = mHandler.obtainMessage();
								msg.what = 5;
								mHandler.sendMessage(msg);
							}else{
								sAdapter.notifyDataSetChanged();
								shareListView.onRefreshFinish();
							}								
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// finally hides the spinner whatever the reply code or parse result.
					ll_share_progressBar.setVisibility(View.GONE);
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				shareListView.onRefreshFinish();
				ll_share_progressBar.setVisibility(View.GONE);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * Called by Wpers after loadData. It stores the next page start, ends paging when fewer than 9
	 * apps come back (9 keep paging open, 8 set -1), appends AA apps that are not installed as
	 * tag-2 entries, then continues with init_Dianjoy.
	 */
	@Override
	public void getAdInfoListSuccess(ArrayList adInfos, int start) {
		this.nextPageStart = start;

		if (null != adInfos && adInfos.size() < 9) {
			this.nextPageStart = -1;
		}

		if (null != adInfos && adInfos.size() > 0) {
			for (int i = 0; i < adInfos.size(); i++) {
					// Elements come back untyped and are cast to AAAppInfo; checkPackage skips
					// apps already installed on the device.
					AAAppInfo app = (AAAppInfo) adInfos.get(i);
					if(!checkPackage(app.getPackageName())){
						// add the app only when no entry with the same package is listed yet
						for(int j = 0;j <= infoList.size();j++){
							if(j == infoList.size()){
								RecomTaskApp RTApp = new RecomTaskApp();
								RTApp.setTag(2);
								RTApp.setApp(adInfos.get(i));
								infoList.add(RTApp);
								break;
							}
							if(infoList.get(j).getPack_Name().equals(app.getPackageName())){
								break;
							}
						}
				}
			}
		}
		init_Dianjoy();
	}

	@Override
	public void getAdInfoListFailed() {
		// A failed Wpers load still continues the chain, so message 6 is eventually posted.
		init_Dianjoy();
	}

	/**
	 * First step of the recommended chain. It empties infoList and adds up to 10 server resources
	 * that are not installed as tag-1 entries; offerWall.loadData runs on both outcomes to
	 * continue the chain.
	 */
	public void getResourceList() {
		if(infoList == null){
			infoList = new ArrayList<RecomTaskApp>();
		}else{
			infoList.removeAll(infoList);
		}
		RequestParams params = new RequestParams();
		params.put("app_id", pref.getString("appid", "0"));
		params.put("limit", 10);
		SecurityUtil.setSecurity(pref, params, "zhuanMi/getResourceList");
		HttpUtil.get("http://app.taskhub.example/index.php?r=zhuanMi/getResourceList", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getInt("code") != 1) {
									Toast.makeText(getActivity(),response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								JSONArray jArray = response.getJSONArray("data");
								if(jArray != null && jArray.length() > 0){
									JSONObject obj;
									for (int i = 0; i < jArray.length(); i++) {
										obj = jArray.getJSONObject(i);
										if (obj != null && !checkPackage(obj.getString("package_name"))) {
											AppInfo appInfo = new AppInfo();
											appInfo.setResource_id(obj.optInt("id"));
											appInfo.setAdId(obj.optInt("ad_id"));
											appInfo.setTitle(obj.optString("title"));
											appInfo.setName(obj.optString("name"));
											appInfo.setDescription(obj.optString("description"));
											appInfo.setPackage_name(obj.optString("package_name"));
											appInfo.setBrief(obj.optString("brief"));
											appInfo.setScore(obj.optInt("score"));
											appInfo.setResource_size(obj.optString("resource_size"));
											appInfo.setB_type(obj.optInt("btype"));
											// totalScore adds 5000 per required sign-in. For
											// example, score 100 with sign_number 2 gives 100 + 2
											// * 5000 = 10100.
											appInfo.setTotalScore(obj.optInt("score") + obj.optInt("sign_number") * 5000);
											appInfo.setSign_rules(obj.optInt("reportsigntime"));
											appInfo.setNeedSign_times(obj.optInt("sign_number"));
											appInfo.setIsShare(obj.optInt("isShare"));
											appInfo.setAdmhtmldesc(obj.optString("admhtmldesc"));
											// getString throws when a key is missing, ending the
											// loop for the rest of the array. The opt calls above
											// fall back to 0 or an empty string instead.
											String fileUrl = obj.getString("file");
											String iconUrl = obj.getString("icon");
											String h5Url = obj.getString("h5_big_url");
											if (!fileUrl.contains("http")) {
												fileUrl = "http://app.taskhub.example" + fileUrl;
											}
											if (!iconUrl.contains("http")) {
												iconUrl = "http://app.taskhub.example" + iconUrl;
											}
											if (!h5Url.contains("http")) {
												h5Url = "http://app.taskhub.example" + h5Url;
											}
											appInfo.setFile(fileUrl);
											appInfo.setH5_big_url(h5Url);
											appInfo.setIcon(iconUrl);
											RecomTaskApp rTaskApp = new RecomTaskApp();
											rTaskApp.setTag(1);
											rTaskApp.setApp(appInfo);
											infoList.add(rTaskApp);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							offerWall.loadData();
							super.onSuccess(statusCode, headers, response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						offerWall.loadData();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	/**
	 * Last step of the recommended chain. It queries the same route with limit 20 and rule 0 and
	 * appends uninstalled resources not yet listed by package. Unlike getResourceList, it keeps
	 * infoList and uses the plain score as totalScore.
	 */
	public void setEasypushRes(){
		RequestParams params = new RequestParams();
		params.put("app_id", pref.getString("appid", "0"));
		params.put("limit", 20);
		params.put("rule", 0);
		SecurityUtil.setSecurity(pref, params, "zhuanMi/getResourceList");
		HttpUtil.get("http://app.taskhub.example/index.php?r=zhuanMi/getResourceList", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getInt("code") != 1) {
									Toast.makeText(getActivity(),response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								JSONArray jArray = response.getJSONArray("data");
								if(jArray != null && jArray.length() > 0){
									JSONObject obj;
									for (int i = 0; i < jArray.length(); i++) {
										obj = jArray.getJSONObject(i);
										if (obj != null && !checkPackage(obj.getString("package_name"))) {
											// j reaching infoList.size() means no entry shares the
											// package, so the new entry is built and added; a
											// match breaks out without adding.
											for(int j = 0;j <= infoList.size();j++){
												if(j == infoList.size()){
													AppInfo appInfo = new AppInfo();
													appInfo.setResource_id(obj.optInt("id"));
													appInfo.setAdId(obj.optInt("ad_id"));
													appInfo.setTitle(obj.optString("title"));
													appInfo.setName(obj.optString("name"));
													appInfo.setDescription(obj.optString("description"));
													appInfo.setPackage_name(obj.optString("package_name"));
													appInfo.setBrief(obj.optString("brief"));
													appInfo.setScore(obj.optInt("score"));
													appInfo.setResource_size(obj.optString("resource_size"));
													appInfo.setB_type(obj.optInt("btype"));
													appInfo.setTotalScore(obj.optInt("score"));
													appInfo.setSign_rules(obj.optInt("reportsigntime"));
													appInfo.setNeedSign_times(obj.optInt("sign_number"));
													appInfo.setIsShare(obj.optInt("isShare"));
													appInfo.setAdmhtmldesc(obj.optString("admhtmldesc"));
													String fileUrl = obj.getString("file");
													String iconUrl = obj.getString("icon");
													String h5Url = obj.getString("h5_big_url");
													if (!fileUrl.contains("http")) {
														fileUrl = "http://app.taskhub.example" + fileUrl;
													}
													if (!iconUrl.contains("http")) {
														iconUrl = "http://app.taskhub.example" + iconUrl;
													}
													if (!h5Url.contains("http")) {
														h5Url = "http://app.taskhub.example" + h5Url;
													}
													appInfo.setFile(fileUrl);
													appInfo.setH5_big_url(h5Url);
													appInfo.setIcon(iconUrl);
													RecomTaskApp rTaskApp = new RecomTaskApp();
													rTaskApp.setTag(1);
													rTaskApp.setApp(appInfo);
													infoList.add(rTaskApp);
													break;
												}
												if(infoList.get(j).getPack_Name().equals(obj.optString("package_name"))){
													break;
												}
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// finally makes sure message 6 goes out even after a parse error, and
							// message 6 is what reopens isGet.
							super.onSuccess(statusCode, headers, response);
							pg_task_progressBar.setVisibility(View.GONE);
							if(infoList.size() > 0){
								tv_none_appTask.setVisibility(View.GONE);
							}else{
								tv_none_appTask.setVisibility(View.VISIBLE);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = 6;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pg_task_progressBar.setVisibility(View.GONE);
						if(infoList.size() > 0){
							tv_none_appTask.setVisibility(View.GONE);
						}else{
							tv_none_appTask.setVisibility(View.VISIBLE);
						}
						Message msg = mHandler.obtainMessage();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Third step of the recommended chain. DevInit.getList results become tag-3 App_DianJoy
	 * entries, skipping packages already listed; success and failure both move on to
	 * setEasypushRes.
	 */
	protected void init_Dianjoy() {
		DevInit.getList(this.getActivity(), 1, 20, new GetAdListListener() {
			@Override
			public void getAdListSucceeded(List list) {
				for (int i = 0; i < list.size(); i++) {
					App_DianJoy app = new App_DianJoy();
					HashMap hm = (HashMap) list.get(i);
					// The inner loop runs one past the end: reaching j == infoList.size() means no
					// match was found, so the entry is filled and added.
					for(int j = 0;j <= infoList.size();j++){
						if(j == infoList.size()){
							app.setAd_type((String) hm.get("ad_type"));
							app.setAll_down_count((String)hm.get("all_down_count"));
							app.setDescription((String) hm.get("description"));
							app.setIcon((String) hm.get("icon"));
							app.setName((String) hm.get("name"));
							app.setNumber((Integer)hm.get("number"));
							app.setPack_name((String) hm.get("pack_name"));
							app.setSetup_tips((String) hm.get("setup_tips"));
							app.setSize((String) hm.get("size"));
							app.setTask_count((Integer) hm.get("task_count"));
							app.setTasks((String) hm.get("tasks"));
							app.setText((String) hm.get("text"));
							app.setThumbnail((String) hm.get("thumbnail"));
							app.setVer((String) hm.get("ver"));
							RecomTaskApp rta = new RecomTaskApp();
							rta.setApp(app);
							rta.setTag(3);
							infoList.add(rta);
							break;
						}
						if(infoList.get(j).getPack_Name().equals(hm.get("pack_name"))){
							break;
						}
					}
				}
				setEasypushRes();
			}
			@Override
			public void getAdListFailed(String reason) {
				setEasypushRes();
			}
		});
	}

	/**
	 * Called when AA reports a score. It turns a pending newTask flag into taskExperience, records
	 * the start time, then polls on a Timer thread after 3 s and every 5 s after that.
	 */
	@Override
	public void addScoreSucceed(final AAAppInfo appInfo) {
		if(pref.getBoolean("newTask", false)){
			editor.putBoolean("taskExperience", true);
			editor.putBoolean("newTask", false);
			editor.commit();
		}
		editor.putLong("downLoadAppTime", System.currentTimeMillis());
		editor.commit();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {  
		    @Override  
		    public void run() {
		    	// While the app stays in front, polling goes on until AppUtils.moreThanTimes(now,
		    	// start, 2) holds; then its tag-2 grid entry is removed and message 7 reports it.
		    	// If the app leaves the front first, the timer stops without a report.
		    	if(AppUtils.isTopActivity(getActivity(), appInfo.getPackageName())){
		    		if(AppUtils.moreThanTimes(System.currentTimeMillis(), pref.getLong("downLoadAppTime", 0), 2)){
			    		timer.cancel();
			    		mHandler.post(new Runnable() { public void run() { // the grid's list and views belong to the main thread
			    		if(infoList != null && infoList.size() > 0){
							RecomTaskApp app = new RecomTaskApp();
							for (int i = infoList.size()-1; i >= 0; i--) {
								app = infoList.get(i);
								if(app.getTag() == 2 && ((AAAppInfo)app.getApp()).getPackageName().equals(appInfo.getPackageName())){
									infoList.remove(i);
									break;
								}
							}
							if(rAdapter != null){
								rAdapter.notifyDataSetChanged();
							}
						}
			    		}});
			    		Message msg = mHandler.obtainMessage();
						msg.what = 7;
						msg.obj = appInfo;
						mHandler.sendMessage(msg);
		    		}
		    	}else{
		    		timer.cancel();
		    	}
		    } 		  
		}, 3000, 5000);
	}

	public void getAdDownLoadInfoList(AAAppInfo appInfo) {
	}

	public void getAdDownLoadInfoListFail(AAAppInfo appInfo,String reason) {
		// Shows a toast when an AA download fails.
		Toast.makeText(getActivity(), ".......任务下载失败......",Toast.LENGTH_LONG).show();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * 增加积分
	 */
	public void addIntegral(int integral, String reason) {
		// Sends the award with the stored appid and code. On code 1 the local score grows by the
		// same amount; for example, 300 stored plus 50 gives 350.
		RequestParams params = new RequestParams();
		params.put("appid", pref.getString("appid", "0"));
		params.put("integral", integral);
		params.put("code", pref.getString("code", ""));
		params.put("reason", reason);
		SecurityUtil.setSecurity(pref, params, "zhuanMi/addIntegral");
		HttpUtil.get("http://app.taskhub.example/index.php?r=zhuanMi/addIntegral", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getInt("code") != 1) {
								Toast.makeText(getActivity(),response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),getResources().getString(R.string.add_score_success)+"+"+ integral,Toast.LENGTH_SHORT).show();
								editor.putInt("score", pref.getInt("score", 0) + integral);
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (isAdded())
							Toast.makeText(getActivity(), getResources().getString(R.string.sys_remind3), Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Returns true when the package manager knows the package; with GET_UNINSTALLED_PACKAGES, this
	 * also covers apps removed with their data kept. Null or empty names count as not installed,
	 * so such entries stay listed.
	 */
	public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	@Override
	public void onReceivePoints(String pointsName, Integer points) {
		
	}

	@Override
	public void onFailReceivePoints() {
		
	}
	/**
	 * Keeps the last DMOfferWall balance in dmTotalScore and counts a finished offer when it
	 * changes. With no stored value, the first reply is saved as a baseline without counting.
	 * Later, 100 stored and 150 returned stores 150 and raises today_other_task by one. A zero
	 * balance is written first, so it then equals the reply and is not counted.
	 */
	private void addDMPoint(){
		DMOfferWall.getInstance(getActivity()).checkPoints(new CheckPointListener() {
			@Override
			public void onResponse(Point data) {
				if(data.point == 0){
					editor.putInt("dmTotalScore",0);
					editor.commit();
				}
				int points = pref.getInt("dmTotalScore", -1);
				if(points == -1){
					editor.putInt("dmTotalScore",data.point);
					editor.commit();
				}
				if(points != data.point){
					if(points != -1 || data.point == 0){
						editor.putInt("dmTotalScore",data.point);
						editor.putInt("today_other_task", pref.getInt("today_other_task", 0) + 1);
						editor.commit();
					}
				}
			}
			@Override
			public void onError(ErrorInfo errorInfo) {
			}
		});
	}

	/**
	 * Ends the depth chain when the task list fails. It keeps what earlier steps loaded, shows the
	 * empty label if nothing loaded, and posts message 2 so canGetDepthTask reopens.
	 */
	@Override
	public void getAdListFailed(String reason) {
		if(depthAppList.size() > 0){
			tv_none_depthTask.setVisibility(View.GONE);
		}else{
			tv_none_depthTask.setVisibility(View.VISIBLE);
		}
		pg_depth_progressBar.setVisibility(View.GONE);
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	/**
	 * Appends tag-3 App_DianJoy task entries to depthAppList without a package check. task_type
	 * arrives as a string and is parsed, and param is stored as the using time. Message 2 then
	 * shows the list and reopens the chain.
	 */
	@Override
	public void getAdListSucceeded(List list) {
		for (int i = 0; i < list.size(); i++) {
			HashMap hm = (HashMap) list.get(i);
			App_DianJoy app = new App_DianJoy();
			app.setIcon((String) hm.get("icon"));
			app.setName((String) hm.get("name"));
			app.setNumber((Integer)hm.get("number"));
			app.setAd_task_type(Integer.parseInt((String)hm.get("task_type")));
			app.setText((String) hm.get("text"));
			app.setUsing_time((String)hm.get("param"));
			app.setPack_name((String) hm.get("pack_name"));
			app.setTask_id((String) hm.get("task_id"));
			RecomTaskApp rt = new RecomTaskApp();
			rt.setApp(app);
			rt.setTag(3);
			depthAppList.add(rt);
		}
		if(depthAppList.size() > 0){
			tv_none_depthTask.setVisibility(View.GONE);
		}
		pg_depth_progressBar.setVisibility(View.GONE);
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Static accessor returning the instance from the latest onCreateView, or null before one has
	 * run.
	 */
	public static OnAddPointsListener OnAddPointsListener(){
		return me;
	}

	@Override
	public void addPointsFailed(String reason) {
		Toast.makeText(getActivity(), ".....任务失败......." + reason,Toast.LENGTH_LONG).show();
	}

	@Override
	public void addPointsSucceeded(String name, String packageName, int points) {
		// Integral2Yuan converts the points into the amount shown in the toast.
		Toast.makeText(getActivity(), ".....任务完成......." + AppUtils.Integral2Yuan(points), Toast.LENGTH_LONG).show();
	}
}
