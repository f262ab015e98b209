/*
 * Screen that shows only a title from string resources on the shared plain layout.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 类描述：赚钱说明
 */
public class AppDescActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_app_desc);
	}
}
