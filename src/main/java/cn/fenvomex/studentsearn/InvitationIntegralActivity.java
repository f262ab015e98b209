/*
 * Shows the user's invitation income: two totals and a paged list of per-invitation integral
 * records fetched by POST. initData sends the current page number with signed parameters. The JSON
 * callback fills the totals, then builds the adapter on the first non-empty page or appends to the
 * adapter after that. MyListView's pull-up calls pullUpLoadMore, which advances page and reloads
 * until an empty page clears canAdd. page, canAdd and adapter are the state these calls share, and
 * every response path ends the list's refresh.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.adapter.InvitationIntegralAdapter;
import cn.fenvomex.studentsearn.model.Invitation;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;
import cn.fenvomex.studentsearn.view.MyListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationIntegralActivity extends BaseActivity implements
		MyListView.OnRefreshListener {
	private MyListView lv_earn_tab;
	private TextView tv_count_earn;
	private TextView tv_currentday_earn;
	private InvitationIntegralAdapter adapter;
	/**
	 * Page sent with the next request; it starts at 1, and page 1 is the only page whose emptiness
	 * shows the no-data view.
	 */
	private int page = 1;

	private ArrayList<Invitation> invitation_list;
	private TextView tv_nonedata;
	/**
	 * Cleared once a page comes back empty; after that, a pull-up only ends the refresh and sends
	 * no further request.
	 */
	private boolean canAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_tab);
		initView();
		initData();
	}

	private void initView() {
		lv_earn_tab = (MyListView) findViewById(R.id.lv_earn_tab);
		lv_earn_tab.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		lv_earn_tab.setOnRefreshListener(this);
		tv_count_earn = (TextView) findViewById(R.id.tv_count_earn);
		tv_currentday_earn = (TextView) findViewById(R.id.tv_currentday_earn);
		tv_nonedata = (TextView) findViewById(R.id.tv_nonedata);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("app_id", pref.getString("appid", "0"));
		params.put("page", page);
		openProgressDialog("数据加载中...");
		// setSecurity is called after app_id and page are put, and it is given the same API route
		// as the URL below.
		SecurityUtil.setSecurity(pref, params, "api/getInvitationIntegral");
		HttpUtil.post(
				"http://app.shareearn.example/index.php?r=api/getInvitationIntegral",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response.optInt("code") == 1) {
							JSONObject datas = response.optJSONObject("data");
							// server amounts are in 1/100000 yuan
							tv_count_earn.setText(Integer.parseInt(datas
									.optString("total_income")) / 100000.0
									+ "元");
							tv_currentday_earn
									.setText(Integer.parseInt(datas
											.optString("current_income")) / 100000.0
											+ "元");
							JSONArray inconme_list = datas
									.optJSONArray("income_list");
							if (inconme_list.length() > 0) {
								invitation_list = new ArrayList<Invitation>();

								for (int i = 0; i < inconme_list.length(); i++) {
									JSONObject data = inconme_list
											.optJSONObject(i);
									Invitation invitation = new Invitation();
									invitation.setInvId(data
											.optString("app_id"));
									invitation.setInvitation_id(data
											.optString("invitation_id"));
									invitation.setData_date(data
											.optString("data_date"));
									invitation.setStaff_intergral(data
											.optString("integral"));
									invitation.setReturn_integral(data
											.optString("return_integral"));

									// Once the adapter exists, rows go straight into it and the
									// freshly made invitation_list stays unused. Only the first
									// non-empty page fills the list that becomes the adapter's
									// data.
									if (adapter != null) {
										adapter.addItems(invitation);
									} else {
										invitation_list.add(invitation);
									}
								}
								if (adapter == null) {
									adapter = new InvitationIntegralAdapter(
											invitation_list, InvitationIntegralActivity.this);
									lv_earn_tab.setAdapter(adapter);

								}
							} else {
								// An empty later page only stops paging; only an empty first page
								// swaps the list for the no-data text.
								if (page == 1) {
									tv_nonedata.setVisibility(View.VISIBLE);
									lv_earn_tab.setVisibility(View.GONE);
								}
								canAdd = false;
							}
						} else {
							Toast.makeText(
									InvitationIntegralActivity.this,
									response.optString("info"), Toast.LENGTH_LONG)
									.show();
						}
						closeProgressDialog();
						lv_earn_tab.onRefreshFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The JSON-body failure delegates to the string variant, so both failure
						// kinds undo the page step, end the refresh and show the same toast.
						onFailure(statusCode, headers, (String) null, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						page--; // 这一页没拿到，下次上拉再请求它
						lv_earn_tab.onRefreshFinish();
						closeProgressDialog();
						Toast.makeText(InvitationIntegralActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});

	}

	@Override
	public void pullUpLoadMore() {
		if (canAdd) {
			page++;
			initData();
		} else {
			// No request is sent on this path, so the refresh must be finished here; otherwise no
			// callback would call onRefreshFinish.
			lv_earn_tab.onRefreshFinish();
		}

	}
}
