/*
 * A loading dialog in the CustomDialog style that shows a message, which setMessage can change
 * later, and does not close on a touch outside.
 */
package cn.fenvomex.studentsearn.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;

/**
 * 加载中提示框
 */
public class CustomProgressDialog extends Dialog {

	private TextView tv_msg;

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		tv_msg = (TextView) findViewById(R.id.tv_progress_msg);
		setMessage(message);
	}

	public void setMessage(String message) {
		tv_msg.setText(message);
	}
}
