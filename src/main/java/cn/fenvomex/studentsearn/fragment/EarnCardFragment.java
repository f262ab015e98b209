/*
 * Shows the user's pay-card balance, first from the cached payCard preference and then from a
 * userInfo request. A successful response's integral is turned into a balance string, and the
 * balance and score are written to preferences before the label updates. Tapping the image opens
 * RecordActivity with ITEM set to 1.
 */
package cn.fenvomex.studentsearn.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.RecordActivity;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnCardFragment extends BaseFragment implements View.OnClickListener{

	private TextView tv_account; //pay card balance
	private ImageView iv_show;
	private String payCard;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_show_earncard,null);
		tv_account = (TextView) view.findViewById(R.id.tv_balance_account);
		iv_show = (ImageView) view.findViewById(R.id.iv_show_money);
		// One editor is created here and reused by the async success callback.
		editor = pref.edit();
		
		tv_account.setText(pref.getString("payCard" , "0.00"));
		iv_show.setOnClickListener(this);
		initData();
		return view;
	}

	private void initData() {
		RequestParams param = new RequestParams();
		param.put("id", pref.getString("appid", "0"));
		// Runs before the request is sent so whatever it puts into param goes out with it.
		SecurityUtil.setSecurity(pref, param, "zhuanMi/userInfo");
		HttpUtil.get("http://api.example/index.php?r=zhuanMi/userInfo", param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A code of "0" changes nothing, so the cached balance stays on screen.
					if (response.getString("code").equals("0")) {
						//error response: keep the cached balance
					}else{
						long score = Long.parseLong(response.getString("integral"));
						// Integral is divided by 10000 here and by 10 below, so 123456 becomes
						// 1.23456, shown as "1.23" because rounding is DOWN.
						double dist_score = (double) score/10000;
						DecimalFormat df = new DecimalFormat("0.00");
				        df.setRoundingMode(RoundingMode.DOWN);
						// Trailing zeros and then a bare dot are stripped, so 1000000 gives
						// "10.00", then "10.", then "10". A zero score skips formatting and shows
						// "0.0".
						payCard = dist_score == 0.0 ? "0.0" : df.format(dist_score/10).replaceAll("0+?$", "").replaceAll("[.]$", "");				        
				        editor.putString("payCard", payCard);
				        // latestScore is written only while it is still 0, so it keeps the first
				        // nonzero score seen.
				        if (pref.getInt("latestScore", 0) == 0) {
				        	editor.putInt("latestScore", response.getInt("integral"));
						}
						editor.putInt("score", response.getInt("integral"));
						editor.commit();
				        tv_account.setText(payCard);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The toast needs an attached activity and resources, so it is skipped once the
				// fragment is detached.
				if (isAdded())
					Toast.makeText(getActivity(), getResources().getString(R.string.sys_remind2), Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_money:
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecordActivity.class);
			intent.putExtra("ITEM", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Rereads the cached balance so a value saved while the fragment was paused is shown.
		tv_account.setText(pref.getString("payCard" , "0.00"));
		super.onResume();
	}
}
