/*
 * A themed dialog with a title, a content text and buttons. The constructor inflates the layout
 * and hides either the two side buttons (type 1) or the single OK button (any other type, not only
 * 2). Clicks on all three buttons go to one listener, which tells them apart by the clicked view.
 * Back-key closing can be switched off with setAbleKeyDown.
 */
package cn.fenvomex.studentsearn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;

/**
 * 自定义提示框：type为1时只有一个按钮(btn_ok)，为2时有左右两个按钮(btn_left、btn_right)
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private TextView tv_title, tv_content;
	private Button btn_left, btn_right, btn_ok;
	private CustomDialogListener listener;
	private boolean ableKeyDown = true;

	public interface CustomDialogListener {
		public void onClick(View view);
	}

	public CustomDialog(Context context, int theme, CustomDialogListener listener, int type) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_custom);
		tv_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_content = (TextView) findViewById(R.id.tv_dialog_content);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		if (type == 1) {
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		} else {
			btn_ok.setVisibility(View.GONE);
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// All three buttons get this class as handler, even the hidden ones, so the listener must
		// tell buttons apart by view id.
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener given to the constructor must be non-null, because every button click is
		// passed straight to it.
		listener.onClick(v);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public String getContent() {
		return tv_content.getText().toString();
	}

	public void setBtnStr(String str) {
		btn_ok.setText(str);
	}

	public void setBtnLeftStr(String str) {
		btn_left.setText(str);
	}

	public void setBtnRightStr(String str) {
		btn_right.setText(str);
	}

	/** false时返回键不关闭对话框 */
	public void setAbleKeyDown(boolean ableKeyDown) {
		this.ableKeyDown = ableKeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is swallowed, and only while ableKeyDown is false; returning true
		// skips the default handling that would cancel the dialog, and every other key reaches
		// Dialog as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && !ableKeyDown) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
