/*
 * Binds ShareApp items to share-task rows showing icon, title, shares done against the limit, and
 * reward per share. These are the same counts ShareDetailActivity checks before it allows a share.
 * Rows reuse recycled views.
 */
package cn.fenvomex.studentsearn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.model.ShareApp;
import cn.fenvomex.studentsearn.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分享任务行：图标、标题、奖励、已分享/上限次数
 */
public class ShareTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ShareApp> list;

	public ShareTaskAdapter(Context context, ArrayList<ShareApp> list) {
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
		// Inflates only when no recycled row is offered; the views are looked up again on every
		// call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_share_task, null);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_task_name);
		TextView tv_progress = (TextView) convertView.findViewById(R.id.tv_task_progress);
		TextView tv_reward = (TextView) convertView.findViewById(R.id.tv_task_reward);
		ShareApp app = list.get(position);
		ImageLoader.getInstance().displayImage(app.getIcon(), iv_icon);
		tv_name.setText(app.getTitle());
		// E.g. 3 shares with a limit of 5 reads 已分享3/5次.
		tv_progress.setText("已分享" + app.getShare_count() + "/" + app.getLimit_share_count() + "次");
		// 50000 points per share shows +0.5元.
		tv_reward.setText("+" + AppUtils.Integral2Yuan(app.getShare_integral()));
		return convertView;
	}
}
