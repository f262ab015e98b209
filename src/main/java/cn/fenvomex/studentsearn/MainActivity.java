/*
 * Main screen with four tabs. onCreate records the installed package names in a static list,
 * resets the daily task and share counters when the date has changed, then logs in. The first tab
 * appears only after the login reply, whether it succeeds or fails. Success stores the user id,
 * token, invitation code and daily task limits, and passes the id to AAManager.setUserID. Tab
 * fragments are made on first display and are then shown and hidden by tag.
 */
package cn.fenvomex.studentsearn;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.caltalor.AAManager;

import cn.fenvomex.studentsearn.fragment.EarnFragment;
import cn.fenvomex.studentsearn.fragment.ExchangeFragment;
import cn.fenvomex.studentsearn.fragment.HomeFragment;
import cn.fenvomex.studentsearn.fragment.MeFragment;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主页：首页、赚钱、兑换、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** 已安装应用的包名 */
	private static List<String> installedApp = new ArrayList<String>();
	/**
	 * Tag order matches the tabs array and newFragment's indexes.
	 */
	private static final String[] TAGS = { "home", "earn", "exchange", "me" };
	private TextView[] tabs = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs[0] = (TextView) findViewById(R.id.tv_tab_home);
		tabs[1] = (TextView) findViewById(R.id.tv_tab_earn);
		tabs[2] = (TextView) findViewById(R.id.tv_tab_exchange);
		tabs[3] = (TextView) findViewById(R.id.tv_tab_me);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Rebuilt on each onCreate; being static, other classes read it through getInstalledApp.
		installedApp = new ArrayList<String>();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			installedApp.add(info.packageName);
		}
		// 每天的任务数和分享数从0算起
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		// Dates are compared as "yyyy-MM-dd" strings, so any change of day resets both task counts
		// and the share count to 0.
		if (!today.equals(pref.getString("today", ""))) {
			editor.putString("today", today);
			editor.putInt("today_fenvomex_task", 0);
			editor.putInt("today_other_task", 0);
			editor.putInt("shareNum", 0);
			editor.commit();
		}
		login();
	}

	public static List<String> getInstalledApp() {
		return installedApp;
	}

	/**
	 * 登录，保存用户id、令牌、邀请码和每天的任务上限，之后才显示首页，让各页用上这个用户
	 */
	private void login() {
		RequestParams params = new RequestParams();
		// "0" is sent until a first successful login has stored an id.
		params.put("appid", pref.getString("appid", "0"));
		SecurityUtil.setSecurity(pref, params, "zhuanMi/login");
		HttpUtil.get("http://app.backend.example/index.php?r=zhuanMi/login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only code "1" counts as success; the returned id is then saved as "appid" and
				// given to the SDK, which makes AdConfig.isLoggedIn true.
				if (response.optString("code").equals("1")) {
					editor.putString("appid", response.optString("id"));
					editor.putString("code", response.optString("token"));
					editor.putString("invitCode", response.optString("invitation_code"));
					editor.putInt("fenvomex_task_limit", response.optInt("fenvomex_task_limit"));
					editor.putInt("other_wall_task_limit", response.optInt("other_wall_task_limit"));
					editor.commit();
					AAManager.setUserID(MainActivity.this, response.optString("id"));
				} else {
					Toast.makeText(MainActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(statusCode, headers, response);
				// The home tab appears whether or not the code was "1".
				showHome();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.sys_remind2), Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showHome();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A non-JSON failure goes to the JSON failure branch with a null body, so both
				// failure paths show the same toast and then the home tab.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			// 在JSON解析后的回调里显示首页：onFinish先于解析结果到达
			private void showHome() {
				// Skips the fragment transaction when the reply arrives after the activity has
				// started finishing.
				if (!isFinishing()) {
					showTab(0);
				}
			}
		});
	}

	/**
	 * 显示第index个标签页，第一次显示时才创建
	 */
	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// For each tag, the chosen fragment is added if new or shown if it exists, every other
		// existing one is hidden, and each tab's selected state follows.
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					ft.add(R.id.fl_content, newFragment(i), TAGS[i]);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null) {
				ft.hide(fragment);
			}
			tabs[i].setSelected(i == index);
		}
		// The commit may run from the asynchronous login callback after the state was saved;
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return new EarnFragment();
		case 2:
			return new ExchangeFragment();
		case 3:
			return new MeFragment();
		// Index 0, and any index that is not 1 to 3, gives the home fragment.
		default:
			return new HomeFragment();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_home:
			showTab(0);
			break;
		case R.id.tv_tab_earn:
			showTab(1);
			break;
		case R.id.tv_tab_exchange:
			showTab(2);
			break;
		case R.id.tv_tab_me:
			showTab(3);
			break;
		default:
			break;
		}
	}
}
