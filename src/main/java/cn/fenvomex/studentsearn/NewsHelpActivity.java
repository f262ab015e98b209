/*
 * Opens the shared plain layout and sets its title view to the help string, so the screen shows
 * just that heading.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 类描述：新手帮助
 */
public class NewsHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_news_help);
	}
}
