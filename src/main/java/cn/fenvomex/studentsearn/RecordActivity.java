/*
 * Shows the plain layout titled by the record kind passed in the ITEM extra.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 类描述：记录页，ITEM：1余额明细 2任务记录 3兑换记录 4邀请记录
 */
public class RecordActivity extends BaseActivity {

	/**
	 * Indexed by ITEM minus one, so ITEM 3 picks the exchange-record title; a missing extra
	 * defaults to 1 (balance).
	 */
	private static final int[] TITLES = { R.string.title_balance, R.string.title_task_record,
			R.string.title_exchange_record, R.string.title_invitation_record };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.tv_title)).setText(TITLES[getIntent().getIntExtra("ITEM", 1) - 1]);
	}
}
