/*
 * Base for the app's screens. onCreate opens the "studentsearn" preferences, its editor and the
 * application object, so subclasses must call super.onCreate before touching them. It also keeps
 * one progress dialog per screen, draws QR codes, and shares the invitation link through
 * ACTION_SEND to a chosen app; only a share that opens the app is counted in the preferences.
 */
package cn.fenvomex.studentsearn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.fenvomex.studentsearn.common.MyApplication;
import cn.fenvomex.studentsearn.view.CustomProgressDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 所有页面的父类：配置、进度框、二维码和分享
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate; null before that.
	 */
	protected SharedPreferences pref;
	protected SharedPreferences.Editor editor;
	protected MyApplication myApplication;
	/** 今天已分享邀请的次数 */
	protected int shareNum;
	/** 最近一次分享邀请的时间 */
	protected long recentShareTime;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = getSharedPreferences("studentsearn", MODE_PRIVATE);
		editor = pref.edit();
		myApplication = (MyApplication) getApplication();
	}

	protected void openProgressDialog(String msg) {
		// The dialog is made once; a later call's msg is not applied to the existing dialog.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this, msg);
		}
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 生成二维码
	 */
	protected Bitmap Create2DCode(String str) {
		try {
			// Requests a 300×300 matrix and then reads back its real width and height.
			BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 300, 300);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: with width 300, x = 5 and y = 2 go to pixel 605. Set
					// modules are opaque black and the rest opaque white.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// A failed encoding gives null, so callers must check before showing the bitmap.
			e.printStackTrace();
			return null;
		}
	}

	/** 邀请链接，与邀请页二维码相同 */
	private String invitationUrl() {
		// The code "0" is used until login has stored an invitation code.
		return "http://app.shareearn.example/index.php?r=zhuanMi/index&invitation_code=" + pref.getString("invitCode", "0");
	}

	/**
	 * 分享邀请到微信
	 * @param flag 0好友 1朋友圈
	 */
	protected void wechatShare(int flag) {
		if (wechatShare(flag, invitationUrl())) {
			countShare();
		}
	}

	/**
	 * 分享内容到微信，0好友 1朋友圈；打开了微信时返回true
	 */
	protected boolean wechatShare(int flag, String text) {
		// flag 0 picks the friend share screen; any other value picks the timeline screen.
		return share("com.tencent.mm", flag == 0 ? "com.tencent.mm.ui.tools.ShareImgUI"
				: "com.tencent.mm.ui.tools.ShareToTimeLineUI", text);
	}

	/** 分享邀请到QQ */
	protected void doShareTencent() {
		if (share("com.tencent.mobileqq", null, invitationUrl())) {
			countShare();
		}
	}

	/** 分享邀请到新浪微博 */
	protected void weiboShared() {
		if (share("com.sina.weibo", null, invitationUrl())) {
			countShare();
		}
	}

	private boolean share(String packageName, String className, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Without a class name the intent is limited to the package and the system resolves the
		// activity; with one, that exact activity opens.
		if (className == null) {
			intent.setPackage(packageName);
		} else {
			intent.setClassName(packageName, className);
		}
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "分享失败，请先安装该应用", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/** 记下分享次数和时间，邀请页据此限制每天3次、每次间隔2小时 */
	private void countShare() {
		// The count is read from the preferences rather than the field, so shares from different
		// screens add up; MainActivity resets it to 0 when the day changes.
		shareNum = pref.getInt("shareNum", 0) + 1;
		recentShareTime = System.currentTimeMillis();
		editor.putInt("shareNum", shareNum);
		editor.putLong("recentShareTime", recentShareTime);
		editor.commit();
	}
}
