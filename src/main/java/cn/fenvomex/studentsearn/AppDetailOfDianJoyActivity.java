/*
 * Shows the details of one App_DianJoy item received in the intent extra "item" and lets the user
 * start its download task within daily limits. onCreate loads the item before building views,
 * because initView reads it to fill text, images, a WebView description and up to five task rows.
 * The download click compares day counters in the inherited pref against stored limits. Under the
 * limit it calls DevInit.download with this activity as listener; otherwise a dialog sets the type
 * on myApplication and closes the screen. Each successful award raises today_fenvomex_task, the
 * counter that the click checks next time.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.adapter.MyPagerAdapter;
import cn.fenvomex.studentsearn.model.App_DianJoy;
import cn.fenvomex.studentsearn.utils.AppUtils;
import cn.fenvomex.studentsearn.view.CustomDialog;

import com.lezhuanaa.AdType;
import com.lezhuanaa.DevInit;
import com.lezhuanaa.OnAddPointsListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app详情
 */
public class AppDetailOfDianJoyActivity extends BaseActivity implements
		OnAddPointsListener {
	/** 奖励金额 */
	private TextView tv_number;
	/** app信息 */
	private App_DianJoy app_dianjoy;
	/** 任务说明 */
	private TextView[] tv_tasks = new TextView[5];
	/** 任务布局 */
	private LinearLayout[] ll_tasks = new LinearLayout[5];
	/** app logo 图片 */
	private ImageView iv_logo;
	/** 第一张图片页 */
	private View pager1;
	/** 第二张图片页 */
	private View pager2;
	/** 多个图片所取得view集合 */
	private ArrayList<View> pagerList;
	/** 广告图片展示 */
	private ViewPager vp_ad_image;
	/** app的名称 */
	private TextView tv_app_name;
	/** app的下载量 */
	private TextView tv_down_times;
	/** app的大小 */
	private TextView tv_size;
	/** app的安装提示 */
	private TextView tv_tips;
	/** app的文字说明 */
	private TextView tv_text;
	/** app图片 */
	private ImageView[] iv_image = new ImageView[2];
	/** app详情 */
	private WebView wb_desc;
	private TextView tv_down;
	private CustomDialog customDialog;
	private RelativeLayout rl_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_dianjoy);
		// initData must run first, because initView dereferences app_dianjoy.
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获得上一页传过来的app详细信息
		app_dianjoy = (App_DianJoy) getIntent().getSerializableExtra("item");

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		pagerList = new ArrayList<View>();
		// Two fixed pages back the ViewPager, so at most two thumbnails can be shown.
		pager1 = View.inflate(AppDetailOfDianJoyActivity.this,
				R.layout.ad_image_pager1, null);
		pager2 = View.inflate(AppDetailOfDianJoyActivity.this,
				R.layout.ad_image_pager2, null);
		iv_image[0] = (ImageView) pager1.findViewById(R.id.iv_image);
		iv_image[1] = (ImageView) pager2.findViewById(R.id.iv_image);
		pagerList.add(pager1);
		pagerList.add(pager2);
		vp_ad_image = (ViewPager) findViewById(R.id.vp_ad_image);
		vp_ad_image.setAdapter(new MyPagerAdapter(pagerList));

		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_down_times = (TextView) findViewById(R.id.tv_down_times);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_tasks[0] = (TextView) findViewById(R.id.tv_tasks_1);
		tv_tasks[1] = (TextView) findViewById(R.id.tv_tasks_2);
		tv_tasks[2] = (TextView) findViewById(R.id.tv_tasks_3);
		tv_tasks[3] = (TextView) findViewById(R.id.tv_tasks_4);
		tv_tasks[4] = (TextView) findViewById(R.id.tv_tasks_5);
		ll_tasks[0] = (LinearLayout) findViewById(R.id.ll_task_1);
		ll_tasks[1] = (LinearLayout) findViewById(R.id.ll_task_2);
		ll_tasks[2] = (LinearLayout) findViewById(R.id.ll_task_3);
		ll_tasks[3] = (LinearLayout) findViewById(R.id.ll_task_4);
		ll_tasks[4] = (LinearLayout) findViewById(R.id.ll_task_5);

		tv_down = (TextView) findViewById(R.id.tv_down);
		rl_down = (RelativeLayout) findViewById(R.id.rl_down);
		// Placeholders are shown until a thumbnail is loaded into each page.
		iv_image[0].setImageResource(R.drawable.default_download);
		iv_image[1].setImageResource(R.drawable.default_download);
		wb_desc = (WebView) findViewById(R.id.wb_desc);

		ImageLoader.getInstance().displayImage(app_dianjoy.getIcon(), iv_logo);
		// The description is rendered as HTML with no base URL.
		wb_desc.loadDataWithBaseURL(null, app_dianjoy.getDescription(),
				"text/html", "utf-8", null);
		tv_app_name.setText(app_dianjoy.getName());
		tv_down_times.setText("下载量：" + app_dianjoy.getAll_down_count());
		tv_size.setText("大小：" + app_dianjoy.getSize());
		tv_tips.setText("  " + app_dianjoy.getSetup_tips());
		tv_text.setText("  " + app_dianjoy.getText());
		// The reward amount is converted for display by AppUtils.Integral2Yuan.
		tv_number.setText(AppUtils.Integral2Yuan(app_dianjoy.getNumber()));

		// 赚取金额下面的文字
		try {
			// tasks is a JSON array string of objects with "name" and "step_rmb" fields. A parse
			// error stops filling but keeps any rows already filled, and the rest of the screen
			// still loads.
			JSONArray array = new JSONArray(app_dianjoy.getTasks());
			String name_task;
			String step_rmb;
			for (int i = 0; i < array.length(); i++) {
				name_task = ((JSONObject) array.get(i)).optString("name");
				step_rmb = ((JSONObject) array.get(i)).optString("step_rmb");
				ll_tasks[i].setVisibility(View.VISIBLE);
				tv_tasks[i].setText(name_task + "   "
						+ AppUtils.Integral2Yuan(step_rmb));
				// Stops after index 4, so only the five preallocated rows are used; for example,
				// seven tasks fill rows 0 to 4.
				if (i >= 4) {
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 广告图片
		String thumbnails[] = app_dianjoy.getThumbnail().split(",");
		for (int i = 0; i < thumbnails.length; i++) {
			if (i == 0) {
				thumbnails[i] = thumbnails[i].replace("[\"", "");
				thumbnails[i] = thumbnails[i].replace("\"]", "");
				thumbnails[i] = thumbnails[i].replace("\"", "");
				thumbnails[i] = thumbnails[i].replace("\\", "");
				ImageLoader.getInstance().displayImage(thumbnails[i], iv_image[0]);
			} else if (i == thumbnails.length - 1) {
				thumbnails[i] = thumbnails[i].replace("\"]", "");
				thumbnails[i] = thumbnails[i].replace("\"", "");
				thumbnails[i] = thumbnails[i].replace("\\", "");
				ImageLoader.getInstance().displayImage(thumbnails[i], iv_image[1]);
			}
		}
		rl_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both counters default to 0, so with no stored limit the download branch is never
				// taken.
				int today_fenvomex_task = pref.getInt("today_fenvomex_task", 0);
				int task_limit = pref.getInt(
						"fenvomex_task_limit", 0);
				if (today_fenvomex_task < task_limit) {
					DevInit.download(AppDetailOfDianJoyActivity.this,
							app_dianjoy.getName(), AdType.ADLIST,
							AppDetailOfDianJoyActivity.this);

				} else {
					int wall_task_limit = pref.getInt(
							"other_wall_task_limit", 0);
					int today_other_task = pref.getInt(
							"today_other_task", 0);
					// When the extra-task limit is also reached, the dialog sends the user to
					// share tasks with type 2; otherwise type 1 points to more tasks. For example,
					// a limit of 5 with 2 done gives type 1.
					if (wall_task_limit <= today_other_task) {
						customDialog = new CustomDialog(
								AppDetailOfDianJoyActivity.this,
								R.style.CustomDialog,
								new CustomDialog.CustomDialogListener() {

									@Override
									public void onClick(View view) {
										myApplication.setType(2);
										customDialog.cancel();
										finish();
									}
								}, 1);
						customDialog
								.setContent("亲，你今天的推荐任务和更多任务都已经做完了哦,你只能去到分享任务继续赚钱了。");

					} else {
						customDialog = new CustomDialog(
								AppDetailOfDianJoyActivity.this,
								R.style.CustomDialog,
								new CustomDialog.CustomDialogListener() {

									@Override
									public void onClick(View view) {
										myApplication.setType(1);
										customDialog.cancel();
										finish();
									}
								}, 1);
						customDialog
								.setContent("亲，你今天的推荐任务已经做完了哦,你可以去到更多任务继续赚钱哦。");

					}
					// Both dialogs share this title and button text.
					customDialog.setTitle("任务提示");
					customDialog.setBtnStr("确定");
					customDialog.show();
				}
			}
		});

	}

	@Override
	public void addPointsFailed(String reason) {

		// A failure only informs the user; no counter changes.
		Toast.makeText(AppDetailOfDianJoyActivity.this,
				app_dianjoy.getName() + "任务失败,请重新测试任务", Toast.LENGTH_LONG)
				.show();

	}

	@Override
	public void addPointsSucceeded(String name, String packname, int integral) {
		// Increments the same daily counter that onClick compares with fenvomex_task_limit, so
		// each award uses one slot; commit writes it synchronously.
		this.editor.putInt("today_fenvomex_task",
				pref.getInt("today_fenvomex_task", 0) + 1);
		this.editor.commit();
		// The button label switches to "open" once points are credited.
		tv_down.setText("打开");
	}

}
