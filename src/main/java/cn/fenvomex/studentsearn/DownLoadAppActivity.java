/*
 * Shows an AppInfo passed as the serializable "item" extra: its icon, name, size, its total and
 * download rewards converted by AppUtils.Integral2Yuan, and its description. Tapping download
 * hands the same item to DownloadService and records its resource id in the application object.
 */
package cn.fenvomex.studentsearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.model.AppInfo;
import cn.fenvomex.studentsearn.service.DownloadService;
import cn.fenvomex.studentsearn.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 类描述：自有任务详情页，下载交给DownloadService
 */
public class DownLoadAppActivity extends BaseActivity {

	private AppInfo appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_info);
		// The "item" extra is required; without it getSerializableExtra returns null and the next
		// line throws.
		appInfo = (AppInfo) getIntent().getSerializableExtra("item");
		ImageLoader.getInstance().displayImage(appInfo.getIcon(), (ImageView) findViewById(R.id.iv_logo));
		((TextView) findViewById(R.id.tv_app_name)).setText(appInfo.getTitle());
		((TextView) findViewById(R.id.tv_size)).setText("大小：" + appInfo.getResource_size());
		((TextView) findViewById(R.id.tv_score)).setText("+" + AppUtils.Integral2Yuan(appInfo.getTotalScore()));
		((TextView) findViewById(R.id.tv_down_score)).setText("+" + AppUtils.Integral2Yuan(appInfo.getScore()));
		((TextView) findViewById(R.id.tv_desc)).setText(appInfo.getDescription());
		findViewById(R.id.tv_downLoad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DownLoadAppActivity.this, DownloadService.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", appInfo);
				intent.putExtras(bundle);
				// Each tap starts the service again with the same item, and the resource id is
				// recorded after that.
				startService(intent);
				myApplication.setResourceId(appInfo.getResource_id());
			}
		});
	}
}
