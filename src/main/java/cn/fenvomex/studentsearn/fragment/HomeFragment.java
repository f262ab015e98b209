/*
 * Runs the home screen: a banner pager plus tiles that open sign-in, wave, invitation,
 * balance-record and earning screens through one reused Intent. Each resume calls initData, which
 * shows a one-time guide overlay, rebuilds the new-task dialog and requests the user's info from
 * the backend. A successful reply stores a cash figure and the score in shared preferences and may
 * show the dialog when the user has done two or fewer tasks. The flag field, cleared by either
 * dialog button, keeps the dialog from showing again on later resumes of the same fragment
 * instance.
 */
package cn.fenvomex.studentsearn.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fenvomex.studentsearn.InvitationActivity;
import cn.fenvomex.studentsearn.InvitationIntegralActivity;
import cn.fenvomex.studentsearn.NewTaskActivity;
import cn.fenvomex.studentsearn.PerfectInfoActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.RecordActivity;
import cn.fenvomex.studentsearn.SignInActivity;
import cn.fenvomex.studentsearn.WaveActivity;
import cn.fenvomex.studentsearn.adapter.MyHomePagerAdapter;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;
import cn.fenvomex.studentsearn.view.CustomDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager my_viewpager;
	private RelativeLayout rl_sign_in, rl_wave, rl_promote_task, rl_earn_money,
			rl_balance_account;
	/**
	 * One Intent serves every tile click, so an extra put by an earlier click, such as ITEM from
	 * the balance tile, stays on it for later launches.
	 */
	private Intent intent;
	private CustomDialog dialogNewTask;
	private SharedPreferences.Editor editor;
	private ImageView iv_guide_home;
	/**
	 * Cash text derived from the server integral, also saved under the payCard preference key.
	 */
	private String payCard;
	/**
	 * Completed-task count from task_cont in the last reply; isShowDialog compares it against 2.
	 */
	private int recordNum;
	/**
	 * Starts true and only ever becomes false, so once the user answers the dialog it is not
	 * offered again while this fragment object lives.
	 */
	private Boolean flag = true;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		my_viewpager = (ViewPager) view.findViewById(R.id.my_viewpager);
		my_viewpager.setAdapter(new MyHomePagerAdapter(getFragmentManager(), 4));
		my_viewpager.setCurrentItem(20);
		rl_sign_in = (RelativeLayout) view.findViewById(R.id.rl_sign_in);
		rl_wave = (RelativeLayout) view.findViewById(R.id.rl_wave);
		rl_promote_task = (RelativeLayout) view
				.findViewById(R.id.rl_promote_task);
		rl_earn_money = (RelativeLayout) view.findViewById(R.id.rl_earn_money);
		rl_balance_account = (RelativeLayout) view
				.findViewById(R.id.rl_balance_account);
		iv_guide_home = (ImageView) view.findViewById(R.id.iv_guide_home);
		iv_guide_home.setOnClickListener(this);
		rl_sign_in.setOnClickListener(this);
		rl_wave.setOnClickListener(this);
		rl_promote_task.setOnClickListener(this);
		rl_earn_money.setOnClickListener(this);
		rl_balance_account.setOnClickListener(this);
		intent = new Intent();
		// A single editor is kept and committed from initData and the response handler.
		editor = pref.edit();
		return view;
	}

	@Override
	public void onResume() {
		initData();
		super.onResume();
	}

	private void initData() {
		// The key defaults to true, so the overlay appears on the first resume only; writing false
		// at once means later resumes skip it, and tapping the overlay hides it.
		if (pref.getBoolean("isGuide", true)) {
			iv_guide_home.setVisibility(View.VISIBLE);
			editor.putBoolean("isGuide", false).commit();
		}
		// A new dialog is built on every resume; the button handler cancels whichever instance is
		// current in dialogNewTask.
		dialogNewTask = new CustomDialog(getActivity(), R.style.CustomDialog,
				new CustomDialog.CustomDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_left:
							dialogNewTask.cancel();
							Intent intent = new Intent();
							intent.setClass(getActivity(), NewTaskActivity.class);
							startActivity(intent);
							// Clearing flag after either button stops the dialog from being shown
							// on later resumes.
							flag = false;
							break;

						case R.id.btn_right:
							dialogNewTask.cancel();
							flag = false;
							break;

						default:
							break;
						}
					}
				}, 2);
		dialogNewTask.setTitle(getResources().getString(R.string.dg_new_title));
		dialogNewTask.setBtnLeftStr(getResources().getString(
				R.string.dg_new_confirm));
		dialogNewTask.setBtnRightStr(getResources().getString(
				R.string.dg_new_cancel));
		dialogNewTask.setContent(getResources().getString(R.string.dg_new_msg));
		// A touch outside does not close the dialog, so it is closed by one of its buttons.
		dialogNewTask.setCanceledOnTouchOutside(false);
		RequestParams param = new RequestParams();
		param.put("id", pref.getString("appid", "0"));
		SecurityUtil.setSecurity(pref, param, "zhuanMi/userInfo");
		HttpUtil.get("http://app.backend.example/index.php?r=zhuanMi/userInfo",
				param, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Replies whose code is "0" leave the stored values, recordNum and the
							// dialog untouched.
							if (!response.getString("code").equals("0")) {
								// Worked example: integral 150000 gives total 15.0, total / 10 is
								// 1.5, formatted with DOWN rounding as "1.50", the trailing zero
								// is stripped to "1.5"; 100000 gives "1.00", then "1.", then "1".
								double total = Long.parseLong(response
										.getString("integral")) / 10000.0;
								DecimalFormat df = new DecimalFormat("0.00");
								df.setRoundingMode(RoundingMode.DOWN);
								// A zero total yields "0 元", while any other total is stored
								// without a unit.
								payCard = total == 0 ? "0 元" : df
										.format(total / 10).replaceAll("0+?$",
												"")
										.replaceAll("[.]$", "");
								editor.putString("payCard", payCard);
								// latestScore is written only while it reads 0 (unset or zero), so
								// it keeps the first nonzero score seen; score is overwritten each
								// time.
								if (pref.getInt("latestScore", 0) == 0)
									editor.putInt("latestScore",
											response.getInt("integral"));
								editor.putInt("score",
										response.getInt("integral"));
								editor.commit();
								recordNum = response.getInt("task_cont");
								// The dialog appears only with two or fewer tasks, no earlier
								// button press, and the fragment still attached to a live
								// activity.
								if (isShowDialog() && flag && isAdded() && !getActivity().isFinishing())
									dialogNewTask.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The isAdded check skips the toast once the fragment has detached, since
						// getActivity and getResources need an attached fragment.
						if (isAdded())
							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.sys_remind2),
									Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	// the new-task dialog is offered only while few tasks are done
	private Boolean isShowDialog() {
		// recordNum 3 gives false; 2, 1 or 0 gives true.
		return recordNum > 2 ? false : true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sign_in:
			intent.setClass(getActivity(), SignInActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_wave:
			intent.setClass(getActivity(), WaveActivity.class);
			startActivity(intent);
			break;

		case R.drawable.one:
			intent.setClass(getActivity(), InvitationActivity.class);
			startActivity(intent);
			break;

		case R.drawable.two:
			intent.setClass(getActivity(), PerfectInfoActivity.class);
			startActivity(intent);
			break;

		case R.drawable.three:
			intent.setClass(getActivity(), NewTaskActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_promote_task:
			intent.setClass(getActivity(), InvitationActivity.class);
			startActivity(intent);
			break;

		// ITEM 1 picks the record screen's view here; MeFragment launches the same activity with
		// 2, 3 and 4.
		case R.id.rl_balance_account:
			intent.setClass(getActivity(), RecordActivity.class);
			intent.putExtra("ITEM", 1);
			startActivity(intent);
			break;

		case R.id.rl_earn_money:
			intent.setClass(getActivity(), InvitationIntegralActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_guide_home:
			iv_guide_home.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
}
