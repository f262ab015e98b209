/*
 * Shows one share task passed in the item extra: its icon, title, description and reward per
 * share. The share button then either refuses or shares the link. Once the share count has reached
 * the limit it only shows a toast. Otherwise, when wechatShare returns true, it stores the article
 * id and the new count in the application object and closes the screen.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvomex.studentsearn.model.ShareApp;
import cn.fenvomex.studentsearn.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 类描述：分享任务详情页，分享文章链接到朋友圈
 */
public class ShareDetailActivity extends BaseActivity {

	private ShareApp shareApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		// The extra must hold a ShareApp, since every view below and the click handler read from
		// it.
		shareApp = (ShareApp) getIntent().getSerializableExtra("item");
		ImageLoader.getInstance().displayImage(shareApp.getIcon(), (ImageView) findViewById(R.id.iv_logo));
		((TextView) findViewById(R.id.tv_app_name)).setText(shareApp.getTitle());
		((TextView) findViewById(R.id.tv_desc)).setText(shareApp.getDesc());
		((TextView) findViewById(R.id.tv_score)).setText("每次分享 +" + AppUtils.Integral2Yuan(shareApp.getShare_integral()));
		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count equal to the limit already blocks, so a limit of 3 allows shares at
				// counts 0, 1 and 2.
				if (shareApp.getShare_count() >= shareApp.getLimit_share_count()) {
					Toast.makeText(ShareDetailActivity.this, "亲，这篇文章只能分享" + shareApp.getLimit_share_count() + "次哦。", Toast.LENGTH_SHORT).show();
				} else if (wechatShare(1, shareApp.getPromoteUrl())) {
					// 赚钱页回来时按此更新列表里的分享次数
					int count = shareApp.getShare_count() + 1;
					// With id 7 and a prior count of 2, this stores "7_3", and the count 3 is also
					// kept on its own below.
					myApplication.setTarget(shareApp.getId() + "_" + count);
					myApplication.setShare_count(count);
					finish();
				}
			}
		});
	}
}
