/*
 * Turns a list of RecomTaskApp entries into sign-in task rows showing icon, name, sign progress
 * and reward. Each entry's tag chooses which model its wrapped app is cast to and which of that
 * model's fields fill the row. Rewards go through AppUtils.Integral2Yuan. The adapter keeps the
 * list it was given, so changes to that list show after notifyDataSetChanged.
 */
package cn.fenvomex.studentsearn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.model.AppFenvomex;
import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.model.App_DianJoy;
import cn.fenvomex.studentsearn.model.RecomTaskApp;
import cn.fenvomex.studentsearn.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 签到任务行：图标、名称、已签/需签次数、奖励
 */
public class DepthTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RecomTaskApp> list;

	public DepthTaskAdapter(Context context, ArrayList<RecomTaskApp> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; the four views are looked up again on
		// every call because no holder is kept.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_depth_task, null);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_task_name);
		TextView tv_progress = (TextView) convertView.findViewById(R.id.tv_task_progress);
		TextView tv_reward = (TextView) convertView.findViewById(R.id.tv_task_reward);
		RecomTaskApp item = list.get(position);
		String icon;
		// Tag 1 means AppInfo and tag 2 means AppFenvomex; any other tag is cast to App_DianJoy.
		switch (item.getTag()) {
		case 1:
			AppInfo appInfo = (AppInfo) item.getApp();
			icon = appInfo.getIcon();
			tv_name.setText(appInfo.getTitle());
			// E.g. 2 of 5 sign-ins reads 已签到2/5次.
			tv_progress.setText("已签到" + appInfo.getSign_times() + "/" + appInfo.getNeedSign_times() + "次");
			// Own tasks show the per-step score here, not the total.
			tv_reward.setText("+" + AppUtils.Integral2Yuan(appInfo.getScore()));
			break;
		case 2:
			AppFenvomex fenvomex = (AppFenvomex) item.getApp();
			icon = fenvomex.getAd_icon_url();
			tv_name.setText(fenvomex.getAd_name());
			tv_progress.setText("已签到" + fenvomex.getSign_count() + "/" + fenvomex.getSign_number() + "次");
			tv_reward.setText("+" + AppUtils.Integral2Yuan(fenvomex.getAd_score()));
			break;
		default:
			App_DianJoy dianJoy = (App_DianJoy) item.getApp();
			icon = dianJoy.getIcon();
			tv_name.setText(dianJoy.getName());
			tv_progress.setText(dianJoy.getText());
			// DianJoy rows use the item's own text as the progress line instead of counts.
			tv_reward.setText("+" + AppUtils.Integral2Yuan(dianJoy.getNumber()));
			break;
		}
		// Runs once after the switch, because each branch only picks the icon URL.
		ImageLoader.getInstance().displayImage(icon, iv_icon);
		return convertView;
	}
}
