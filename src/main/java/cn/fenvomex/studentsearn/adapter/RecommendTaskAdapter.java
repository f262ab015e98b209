/*
 * Fills recommended-task grid cells from RecomTaskApp entries, each showing icon, name and reward.
 * The entry's tag decides whether the wrapped app is an AppInfo, an AAAppInfo or an App_DianJoy.
 * Each model supplies its own icon, name and reward fields. Cells reuse recycled views and reload
 * the icon on every bind.
 */
package cn.fenvomex.studentsearn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.caltalor.AAAppInfo;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.model.App_DianJoy;
import cn.fenvomex.studentsearn.model.RecomTaskApp;
import cn.fenvomex.studentsearn.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 推荐任务格子：图标、名称、奖励
 */
public class RecommendTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RecomTaskApp> list;

	public RecommendTaskAdapter(Context context, ArrayList<RecomTaskApp> list) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recommend_task, null);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_task_name);
		TextView tv_reward = (TextView) convertView.findViewById(R.id.tv_task_reward);
		RecomTaskApp item = list.get(position);
		String icon;
		// Tag 2 here means AAAppInfo, while the sign-in rows read tag 2 as AppFenvomex, so one
		// list cannot feed both adapters.
		switch (item.getTag()) {
		case 1:
			AppInfo appInfo = (AppInfo) item.getApp();
			icon = appInfo.getIcon();
			tv_name.setText(appInfo.getTitle());
			// Own tasks show the total score; e.g. 250000 points reads +2.5元.
			tv_reward.setText("+" + AppUtils.Integral2Yuan(appInfo.getTotalScore()));
			break;
		case 2:
			AAAppInfo aaAppInfo = (AAAppInfo) item.getApp();
			icon = aaAppInfo.getAdIconUrl();
			tv_name.setText(aaAppInfo.getAdName());
			tv_reward.setText("+" + AppUtils.Integral2Yuan(aaAppInfo.getCaltaLor()));
			break;
		// Any tag other than 1 or 2 is cast to App_DianJoy.
		default:
			App_DianJoy dianJoy = (App_DianJoy) item.getApp();
			icon = dianJoy.getIcon();
			tv_name.setText(dianJoy.getName());
			tv_reward.setText("+" + AppUtils.Integral2Yuan(dianJoy.getNumber()));
			break;
		}
		// Runs once after the switch, because each branch only picks the icon URL.
		ImageLoader.getInstance().displayImage(icon, iv_icon);
		return convertView;
	}
}
