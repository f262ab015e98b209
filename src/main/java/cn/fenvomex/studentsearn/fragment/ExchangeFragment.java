/*
 * Lets the user trade stored points for one of three payout kinds, each shown as a page of a
 * ViewPager built from three copies of the same layout, with the header tabs and the pager kept in
 * step. Each page selection calls initPager, which rebinds the shared widget fields to that page's
 * views, refills the account box from SharedPreferences and enables only the tiers the stored
 * score covers. Tapping the exchange button checks for a bound phone, validates the input and
 * opens the confirm dialog; confirming runs exchange, which posts the request and on success
 * deducts the points from preferences. The canCommit flag blocks a second confirmation until the
 * dialog is cancelled or the request's handler runs.
 */
package cn.fenvomex.studentsearn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.AppDescActivity;
import cn.fenvomex.studentsearn.BindingPhoneActivity;
import cn.fenvomex.studentsearn.ExchangeHelpActivity;
import cn.fenvomex.studentsearn.InvitationActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.adapter.MyPagerAdapter;
import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;
import cn.fenvomex.studentsearn.view.CustomDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks from tabs, tier buttons and page widgets in one onClick; since initPager
 * overwrites the widget fields, the branches that touch page widgets act on whichever page was
 * bound last.
 */
public class ExchangeFragment extends Fragment implements View.OnClickListener{
	private TextView tv_qb;
	private TextView tv_hf;
	private TextView tv_zfb;
	private TextView tv_title;
	private TextView tv_qb_line;
	private TextView tv_hf_line;
	private TextView tv_zfb_line;
	private RelativeLayout bt_change;
	/**
	 * Payout kind of the current page, one of "zfb", "hf" or "qb"; exchange maps it to the
	 * request's type code.
	 */
	private String type="zfb";
	private int what=2;//为1时确认按钮跳转到绑定手机号界面
	private Button bt_clean,bt_recommend;//清除按钮；跳转到推荐的任务列表界面
	public CustomDialog tips,query;

	private Button bt_Invitation;
	private TextView tv_notMoney;
	private ViewPager mViewPager;

	private EditText et_account;//兑换的账号
	private ArrayList<RadioButton> affordableTiers;
	/**
	 * Holds 0 when no tier is chosen, else 3000000, 5000000 or 10000000; dividing by 100000 gives
	 * the yuan amount shown and sent, e.g. 5000000 gives 50.
	 */
	private int changeScore;//兑换的积分
	private TextView tv_exchange_help;//兑换帮助
	private RadioButton rb_30yuan,rb_50yuan,rb_100yuan;//兑换3个档的金额

	private SharedPreferences pref;
	protected SharedPreferences.Editor editor;

	private View pager1;
	private View pager2;
	private View pager3;
	private MyPagerAdapter myPagerAdapter;
	private List<View> lists=new ArrayList<View>();
	/**
	 * Cleared when an exchange confirmation is shown and set again on cancel or in exchange's
	 * success and failure callbacks, so repeated taps cannot open a second confirmation meanwhile.
	 */
	private boolean canCommit=true;

	/**
	 * Inflates the fragment, wires the tabs and both dialogs, then runs initData; the dialogs must
	 * exist before any page is bound because onClick and exchange use them.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange, container, false);

		mViewPager= (ViewPager) view.findViewById(R.id.viewpager);
		tv_qb_line= (TextView) view.findViewById(R.id.tv_qb_line);
		tv_hf_line= (TextView) view.findViewById(R.id.tv_hf_line);
		tv_zfb_line= (TextView) view.findViewById(R.id.tv_zfb_line);

		tv_qb= (TextView) view.findViewById(R.id.tv_qb);
		tv_hf= (TextView) view.findViewById(R.id.tv_hf);
		tv_zfb= (TextView) view.findViewById(R.id.tv_zfb);
		tv_title= (TextView) view.findViewById(R.id.tv_title);

		tv_qb.setOnClickListener(this);
		tv_hf.setOnClickListener(this);
		tv_zfb.setOnClickListener(this);

		// Each page is a separate inflation of exchange_item, so the three pages hold distinct
		// copies of the same view ids.
		pager1 = inflater.inflate(R.layout.exchange_item,null);
		pager2 = inflater.inflate(R.layout.exchange_item,null);
		pager3 = inflater.inflate(R.layout.exchange_item,null);

		lists.add(pager1);
		lists.add(pager2);
		lists.add(pager3);

		//点击的项的提示框
		tips = new CustomDialog(getActivity(), R.style.CustomDialog, new CustomDialog.CustomDialogListener() {
			@Override
			public void onClick(View v) {
				// A server message shown here that mentions recommended tasks also fires
				// bt_recommend's click as the dialog closes.
				if (tips.getContent().contains("推荐任务")) {
					bt_recommend.callOnClick();
				}
				tips.cancel();
			}
		}, 1);
		tips.setTitle("兑换提示");
		tips.setBtnStr("确定");

		//兑换确认的提示弹框
		query = new CustomDialog(getActivity(), R.style.CustomDialog, new CustomDialog.CustomDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_left:
						// what is 1 only while the dialog shows the phone-binding prompt. Confirming
						// it, or showing an exchange to confirm, sets it back to 2.
						if (what == 1)//what为1时点击确定跳转到绑定手机号界面
						{
							what = 2;
							Intent intent = new Intent(getActivity(), BindingPhoneActivity.class);
							startActivity(intent);
							query.cancel();
						} else//确认兑换的请求操作
						{

							exchange(type);
							query.cancel();
						}
						break;
					// Only the cancel button restores canCommit here; the confirm path leaves it
					// false until exchange's callback resets it.
					case R.id.btn_right:
						canCommit = true;
						query.cancel();
						break;

					default:
						break;
				}

			}
		}, 2);
		query.setTitle("兑换确认");
		query.setBtnRightStr("取消");
		query.setBtnLeftStr("确定");
		initData();
		// Opens on the hf page; this runs after initData so the page listener is already attached.
		mViewPager.setCurrentItem(1);
		return view;
	}

	/**
	 * Opens the "studentsearn" preferences that hold the saved accounts, score and balance,
	 * attaches the adapter and page listener, and binds page 0 directly because no selection event
	 * announces the starting page.
	 */
	private void initData() {
		pref = getActivity().getSharedPreferences("studentsearn",Context.MODE_PRIVATE);
		editor = pref.edit();

		myPagerAdapter = new MyPagerAdapter(lists);
		mViewPager.setAdapter(myPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Cleared before rebinding so an amount chosen on the previous page does not carry
				// over; initPager sets it to 3000000 again if the new page has an affordable tier.
				changeScore=0;
				switch (position){
					case 0:
						initPager(pager1,1);
						type="zfb";
						tv_zfb.setTextColor(Color.parseColor("#FE8E4C"));
						tv_hf.setTextColor(Color.BLACK);
						tv_qb.setTextColor(Color.BLACK);

						tv_zfb_line.setVisibility(View.VISIBLE);
						tv_hf_line.setVisibility(View.GONE);
						tv_qb_line.setVisibility(View.GONE);
						break;

					case 1:
						initPager(pager2,2);
						type="hf";
						tv_hf.setTextColor(Color.parseColor("#FE8E4C"));
						tv_qb.setTextColor(Color.BLACK);
						tv_zfb.setTextColor(Color.BLACK);

						tv_hf_line.setVisibility(View.VISIBLE);
						tv_qb_line.setVisibility(View.GONE);
						tv_zfb_line.setVisibility(View.GONE);
						break;

					case 2:
						initPager(pager3,3);
						type="qb";
						tv_qb.setTextColor(Color.parseColor("#FE8E4C"));
						tv_hf.setTextColor(Color.BLACK);
						tv_zfb.setTextColor(Color.BLACK);

						tv_qb_line.setVisibility(View.VISIBLE);
						tv_hf_line.setVisibility(View.GONE);
						tv_zfb_line.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Same state as case 0 of the page listener.
		initPager(pager1,1);
		type="zfb";
		tv_zfb.setTextColor(Color.parseColor("#FE8E4C"));
		tv_hf.setTextColor(Color.BLACK);
		tv_qb.setTextColor(Color.BLACK);

		tv_zfb_line.setVisibility(View.VISIBLE);
		tv_hf_line.setVisibility(View.GONE);
		tv_qb_line.setVisibility(View.GONE);
	}

	/**
	 * Rebinds every shared widget field to the given page's views, so after this call onClick,
	 * exchangeAble and exchange read this page's input. pagerNum 1, 2 and 3 mean zfb, hf and qb,
	 * and pick the preference key, length limit and keyboard type for the account box.
	 */
	private void initPager(View pager, int pagerNum) {
		et_account = (EditText) pager.findViewById(R.id.et_account_exchange);
		bt_change = (RelativeLayout) pager.findViewById(R.id.rl_change);
		bt_clean= (Button) pager.findViewById(R.id.bt_clean);
		bt_recommend= (Button) pager.findViewById(R.id.bt_recommend);
		tv_notMoney= (TextView) pager.findViewById(R.id.tv_notMoney);
		rb_100yuan= (RadioButton) pager.findViewById(R.id.rb_100yuan);
		rb_50yuan= (RadioButton) pager.findViewById(R.id.rb_50yuan);
		rb_30yuan= (RadioButton) pager.findViewById(R.id.rb_30yuan);

		bt_Invitation = (Button) pager.findViewById(R.id.bt_Invitation);
		bt_Invitation.setOnClickListener(this);

		bt_clean.setOnClickListener(this);
		tv_notMoney.setOnClickListener(this);

		// defualtSet needs the rb fields just rebound above; it greys all three tiers before
		// initExchangeBtn enables the affordable ones.
		defualtSet();
		//初始化所有Radiobutton控件
		ArrayList<RadioButton> btnList=new ArrayList<>();
		// Point thresholds in the same order as btnList: 100, 50 and 30 yuan.
		int[] moneyLsit={10000000,5000000,3000000};

		if (pagerNum==3){
			// A saved account is filled in with the cursor at its end; with none, the box shows a
			// hint and the clear button stays hidden until text is typed.
			if (!(pref.getString("qq","").equals(""))) {
				et_account.setText(pref.getString("qq",""));
				et_account.setSelection(pref.getString("qq","").length());
			} else {
				et_account.setHint("请输入QQ号");
				bt_clean.setVisibility(View.GONE);
			}
			et_account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			et_account.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (pagerNum==2){
			// The hf page prefills the same "phone" value that isBindingPhone checks.
			if (!(pref.getString("phone","").equals(""))) {
				et_account.setText(pref.getString("phone",""));
				et_account.setSelection(pref.getString("phone","").length());
			} else {
				et_account.setHint("请输入11位数的手机号");
				bt_clean.setVisibility(View.GONE);
			}
			et_account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			et_account.setInputType(InputType.TYPE_CLASS_NUMBER);

		}else if (pagerNum==1){
			if (!(pref.getString("zfb","").equals(""))) {
			et_account.setText(pref.getString("zfb",""));
			et_account.setSelection(pref.getString("zfb","").length());
			} else {
				et_account.setHint("请输入支付宝账号");
				bt_clean.setVisibility(View.GONE);
			}
			et_account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			et_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		}

		et_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()<=0){
					bt_clean.setVisibility(View.GONE);
				}else{
					bt_clean.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// affordableTiers is rebuilt for each page, so the tier highlight loops only touch buttons
		// enabled on the current page.
		affordableTiers=new ArrayList<RadioButton>();
		tv_exchange_help= (TextView) pager.findViewById(R.id.tv_exchange_help);
		btnList.add(rb_100yuan);
		btnList.add(rb_50yuan);
		btnList.add(rb_30yuan);
		tv_exchange_help.setOnClickListener(this);
		bt_change.setOnClickListener(this);
		initExchangeBtn(btnList, moneyLsit);

	}

	/**
	 * 初始化兑换tab按钮样式
	 */
	private void initExchangeBtn(ArrayList<RadioButton> btnList, int[] moneyLsit) {
		// Balance text comes from the stored "payCard" string, "0" when unset.
		tv_title.setText("余额: "+pref.getString("payCard", "0")+"元");
		int score=pref.getInt("score", 0);

		// Walks from the cheapest tier up, enabling each one the score covers. Example: score
		// 6000000 enables rb_30yuan (3000000) and rb_50yuan (5000000) but not rb_100yuan; any
		// affordable tier also marks the 30 yuan button red and preselects changeScore 3000000.
		for (int i = moneyLsit.length-1; i >=0 ; i--) {
			if (score>=moneyLsit[i]){
				btnList.get(i).setClickable(true);
				btnList.get(i).setTextColor(Color.BLACK);
				btnList.get(i).setOnClickListener(this);
				affordableTiers.add(btnList.get(i));

				btnList.get(moneyLsit.length-1).setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line_red);
				changeScore=3000000;

			}
		}
		//判断积分的金额是否可兑换
		if (affordableTiers!=null) {
			// An empty affordableTiers means no tier is affordable, so the exchange button is greyed
			// and made unclickable.
			if (affordableTiers.size()<1) {
				// Order matters: setOnClickListener in initPager makes bt_change clickable, so
				// this setClickable(false) has to run after it to take effect.
				bt_change.setBackgroundResource(R.drawable.bt_exg_nomoney);
				bt_change.setClickable(false);
			}else{
				bt_change.setBackgroundResource(R.drawable.bt_exchange_on);
				bt_change.setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_clean:
				if (et_account != null) {
					et_account.setText("");
				}
				break;
			case R.id.rb_30yuan:
				// Each tier click resets the backgrounds of the affordable buttons, then marks the
				// tapped one red and records its points for exchange.
				changeScore=3000000;
				for (int i = 0; i < affordableTiers.size(); i++) {
					affordableTiers.get(i).setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
				}
				rb_30yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line_red);
				break;
			case R.id.rb_50yuan:
				changeScore=5000000;
				for (int i = 0; i < affordableTiers.size(); i++) {
					affordableTiers.get(i).setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
				}
				rb_50yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line_red);
				break;
			case R.id.rb_100yuan:
				changeScore=10000000;
				for (int i = 0; i < affordableTiers.size(); i++) {
					affordableTiers.get(i).setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
				}
				rb_100yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line_red);
				break;
			case R.id.tv_exchange_help:
				Intent exchange_help= new Intent(getActivity(),ExchangeHelpActivity.class);
				startActivity(exchange_help);
				break;
			case R.id.rl_change:
				String account=et_account.getText().toString();
				//判断是否绑定手机号
				if(!isBindingPhone()){
					what=1;
					query.setContent("亲，您的账户暂未绑定手机号，为了您的账户安全考虑，兑换之前请先绑定手机号");
					query.setBtnLeftStr("去绑定");
					query.show();
				}else {
					// exchangeAble shows its own tip on failure; while canCommit is false a tap
					// does nothing at all.
					if (exchangeAble()&&canCommit) {//判断点击兑换按钮是否满足兑换条件
						canCommit = false;
						what = 2; // 已绑定手机号：确定即兑换
						// Restores the confirm label that the binding prompt replaced with "去绑定".
						query.setBtnLeftStr("确定");
						query.setContent("兑换的账号:" + account + "\n兑换额度:" + changeScore / 100000 + "元\n确定兑换？");
						query.show();
					}
				}
				break;
			case R.id.tv_notMoney:
				Intent intent= new Intent();
				intent.setClass(getActivity(), AppDescActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_Invitation:
				Intent invitation= new Intent(getActivity(), InvitationActivity.class);
				startActivity(invitation);
				break;
			case R.id.tv_zfb:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.tv_hf:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.tv_qb:
				mViewPager.setCurrentItem(2);
				break;

			default:

		}
	}

	/**
	 * 判断输入的账号是否符合要求
	 * @return 布尔类型
	 */
	private boolean exchangeAble() {
		// Checks run in a fixed order and the first failure shows its message in tips and returns
		// false. Example: on the hf page "1380013" has 7 characters, passes the length-5 check and
		// then fails the 11-digit check.
		String account = et_account.getText().toString();
		if (account.equals("")) {
			tips.setContent("账号不能为空，请输入正确的账号");
			tips.show();

		} else if (account.length() < 5) {
			tips.setContent("账号长度有误，请重新输入正确的账号");
			tips.show();

		} else if (account.contains(" ")) {
			tips.setContent("输入账号中存在空格，请重新输入正确的账号");
			tips.show();

		} else if (account.length()<11&& type.equals("hf")) {
			tips.setContent("手机号输入错误,请重新输入正确的手机号");
			tips.show();

		} else if (changeScore == 0) {
			tips.setContent("请选择兑换的额度");
			tips.show();

		} else {

			return true;
		}
		return false;
	}

	/**
	 * Sends the chosen tier as both a yuan count and points, with the account text and the page's
	 * type code, then reports the reply in tips. changeScore and et_account are read from fields,
	 * so the page binding must still be the one that was confirmed.
	 */
	public void exchange(String type) {
		RequestParams params = new RequestParams();
		int money = changeScore / 100000;
		params.put("app_id", pref.getString("appid", "0"));
		params.put("count", money);
		params.put("integral", changeScore);
		params.put("account",et_account.getText().toString());
		switch (type) {
			case "hf":
				params.put("type", "2");
				break;
			case "qb":
				params.put("type", "1");
				break;
			case "zfb":
				params.put("type","3");
				break;
			default:
				params.put("type", "0");
				break;
		}
		// SecurityUtil gets the preferences and the endpoint name and works on params before the
		// post.
		SecurityUtil.setSecurity(pref, params, "api/exchange");
		HttpUtil.post("https://app.example/index.php?r=api/exchange", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {

				// Reset first so this path, including a reply that fails JSON parsing, allows a
				// new submission.
				canCommit=true;
				try {
					if(response.getInt("code")==1){
						tips.setContent(getResources().getString(R.string.dg_exchange_success));
						// The same amount is taken from both stored counters, e.g. score 6000000
						// after a 3000000 exchange becomes 3000000; the server is not asked for
						// the new value.
						editor.putInt("latestScore", pref.getInt("latestScore",0)-changeScore);
						editor.putInt("score",pref.getInt("score",0)-changeScore);
						editor.commit();
						// Greys and disables all tiers and clears the selection after a successful exchange.
						defualtSet();
						// Zeroed so a second tap without choosing a tier stops at the
						// select-amount tip.
						changeScore = 0;
					}else if(response.getInt("code")==0){

						tips.setContent(response.getString("info"));
					}
					// Shown for any code; a code other than 0 or 1 reuses whatever text tips held
					// before.
					tips.show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable,
								  JSONObject errorResponse) {
				// The toast needs an attached activity; the reply can arrive after the fragment is
				// detached.
				if (isAdded())
					Toast.makeText(getActivity(), getResources().getString(R.string.sys_remind2), Toast.LENGTH_SHORT).show();
				canCommit=true;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Greys all three tier buttons of the bound page and makes them unclickable; the rb fields
	 * must already be set by initPager.
	 */
	public void defualtSet(){
		//默认上面的按钮全部不能点
		rb_100yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
		rb_100yuan.setTextColor(Color.GRAY);
		rb_100yuan.setClickable(false);

		rb_50yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
		rb_50yuan.setClickable(false);
		rb_50yuan.setTextColor(Color.GRAY);

		rb_30yuan.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
		rb_30yuan.setTextColor(Color.GRAY);
		rb_30yuan.setClickable(false);
	}

	/**
	 * 判断用户是否绑定手机号码
	 * @return 布尔类型
	 */
	public boolean isBindingPhone() {
		// Counts as bound when the stored "phone" is non-empty; the default "" makes an unset key
		// read as unbound.
		String phone = pref.getString("phone", "");

		if(!phone.equals("")&&phone!=null)
		{
			return true;
		}else {
			return false;
		}
	}

}
