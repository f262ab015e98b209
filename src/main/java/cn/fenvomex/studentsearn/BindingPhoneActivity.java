/*
 * Stores the trimmed phone number under "phone" in the shared preferences and closes the screen.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 类描述：绑定手机号，兑换前需要
 */
public class BindingPhoneActivity extends BaseActivity {

	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		et_phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.bt_binding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				// Input that is empty after trimming shows a prompt and keeps the screen open;
				// beyond that the number is not checked.
				if (phone.equals("")) {
					Toast.makeText(BindingPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				editor.putString("phone", phone);
				editor.commit();
				Toast.makeText(BindingPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
