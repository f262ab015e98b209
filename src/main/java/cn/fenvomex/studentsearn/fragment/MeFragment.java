/*
 * Shows the account page: the user's id, sign-in count, cash amounts and counts of tasks,
 * exchanges and invitations, with rows that open the record screen on different items or the help
 * screen. initView must run before initData, because it binds the text views and opens the
 * preferences that initData reads. initData requests the user's info and fills the views; it runs
 * from onCreateView and again from every onResume, so first display sends two requests. Each
 * successful reply also stores the current integral as score.
 */
package cn.fenvomex.studentsearn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.NewsHelpActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.RecordActivity;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout rl_task_record, rl_exchange_record,
			rl_invitation_record, rl_newUser_help;
	private Intent intent;
	private TextView tv_earnNum, tv_sign_times, tv_exchanged,
			tv_integral_total, tv_integral_usable, tv_task_total,
			tv_exchange_total, tv_invitation_total,tv_exchange_times;
	/**
	 * Kept as a field because initView finds all child views through it.
	 */
	private View view;
	private SharedPreferences.Editor editor;
	/**
	 * Opened in initView from the "studentsearn" preferences file, so it is null until initView
	 * has run.
	 */
	private SharedPreferences pref;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_me, container, false);
		initView();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		initData();
		super.onResume();
	}

	public void initView() {
		rl_task_record = (RelativeLayout) view
				.findViewById(R.id.rl_task_record);
		rl_exchange_record = (RelativeLayout) view
				.findViewById(R.id.rl_exchange_record);
		rl_invitation_record = (RelativeLayout) view
				.findViewById(R.id.rl_invitation_record);
		rl_newUser_help = (RelativeLayout) view
				.findViewById(R.id.rl_newUser_help);
		tv_earnNum = (TextView) view.findViewById(R.id.tv_earnNum);
		tv_exchanged = (TextView) view.findViewById(R.id.tv_exchanged);
		tv_sign_times = (TextView) view.findViewById(R.id.tv_sign_day);
		tv_integral_total = (TextView) view
				.findViewById(R.id.tv_integral_total);
		tv_integral_usable = (TextView) view
				.findViewById(R.id.tv_integral_usable);
		tv_task_total = (TextView) view.findViewById(R.id.tv_task_total);
		tv_exchange_total = (TextView) view
				.findViewById(R.id.tv_exchange_total);
		tv_invitation_total = (TextView) view
				.findViewById(R.id.tv_invitation_total);
		tv_exchange_times = (TextView) view.findViewById(R.id.tv_exchange_times);
		intent = new Intent();
		pref = getActivity().getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
		editor = pref.edit();
		rl_newUser_help.setOnClickListener(this);
		rl_task_record.setOnClickListener(this);
		rl_exchange_record.setOnClickListener(this);
		rl_invitation_record.setOnClickListener(this);
	}

	public void initData() {
		// Shows the stored id straight away, before the request below returns.
		tv_earnNum.setText("赚号：" + pref.getString("appid", null));
		RequestParams param = new RequestParams();
		param.put("id", pref.getString("appid", "0"));
		SecurityUtil.setSecurity(pref, param, "zhuanMi/userInfo");
		HttpUtil.get("http://app.backend.example/index.php?r=zhuanMi/userInfo",
				param, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A code of "0" leaves every view unchanged.
							if (!response.getString("code").equals("0")) {
								tv_sign_times.setText(response
										.getString("sign_cont"));
								// Dividing by 100000 gives the same scale as HomeFragment's divide
								// by 10000 then by 10, so both screens turn integral 150000 into
								// 1.5.
								float exchanged = (float) (Long.parseLong(response
										.getString("integraled")) / 100000.0);
								float usable = (float) (Long.parseLong(response
										.getString("integral")) / 100000.0);
								// The two raw longs are added before the division, so total is
								// integraled plus integral on the same scale.
								float total = (float) ((Long.parseLong(response
										.getString("integraled")) + Long
										.parseLong(response
												.getString("integral")))
										/ 100000.0);
								// Keeps the shared score in step with what HomeFragment writes.
								editor.putInt("score",
										response.getInt("integral"));
								editor.commit();
								// This formatter keeps the default rounding mode, unlike
								// HomeFragment's DOWN, so integral 123456 shows as "1.23元", 150000
								// as "1.5元", 100000 as "1元", and zero as plain "0" with no unit.
								DecimalFormat df = new DecimalFormat("0.00");
								tv_exchanged.setText(exchanged == 0 ? "0"
										: df.format(exchanged)
												.replaceAll("0+?$", "")
												.replaceAll("[.]$", "") + "元");
								tv_integral_usable.setText(usable == 0 ? "0"
										: df.format(usable)
												.replaceAll("0+?$", "")
												.replaceAll("[.]$", "") + "元");
								tv_integral_total.setText(total == 0 ? "0"
										: df.format(total)
												.replaceAll("0+?$", "")
												.replaceAll("[.]$", "") + "元");
								// Counts are shown as text taken as-is from the reply.
								tv_task_total.setText("（"
										+ response.getString("task_cont") + "次）");
								tv_exchange_total.setText("（"
										+ response.getString("exchange_cont")
										+ "次）");
								tv_exchange_times.setText("已经兑换:"
										+ response
												.getString("exchange_cont") + "次");
								tv_invitation_total.setText("（"
										+ response.getString("invitation_cont")
										+ "次）");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Toasting only while attached avoids calling getResources after the
						// fragment has been detached.
						if (isAdded())
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.sys_remind2),
									Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each record row reuses the same Intent with a different ITEM value, 2, 3 or 4, which
		// overwrites the previous one.
		case R.id.rl_task_record:
			intent.setClass(getActivity(), RecordActivity.class);
			intent.putExtra("ITEM", 2);
			startActivity(intent);
			break;
		case R.id.rl_exchange_record:
			intent.setClass(getActivity(), RecordActivity.class);
			intent.putExtra("ITEM", 3);
			startActivity(intent);
			break;
		case R.id.rl_invitation_record:
			intent.setClass(getActivity(), RecordActivity.class);
			intent.putExtra("ITEM", 4);
			startActivity(intent);
			break;
		// The help launch reuses the Intent as well, so it carries whatever ITEM an earlier row
		// click left on it.
		case R.id.rl_newUser_help:
			intent.setClass(getActivity(), NewsHelpActivity.class);
			startActivity(intent);
			break;
		}
	}
}
