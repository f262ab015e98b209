/*
 * Shows an invitation QR code built from the stored invitation code and offers four share targets.
 * Each target is gated by the same two limits read from shared preferences: fewer than three
 * shares so far, and more than two hours since the last share. onCreate connects the four share
 * rows to onClick and prepares one reminder dialog, which every refusal reuses by setting its
 * content text before showing it. A share that passes the checks calls the matching share helper
 * and then finishes the activity. This class reads the counters but never writes them.
 */
package cn.fenvomex.studentsearn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenvomex.studentsearn.view.CustomDialog;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_weixin_friends;
	private LinearLayout ll_weixin_cirele;
	private LinearLayout ll_share_qq;
	private LinearLayout ll_xinlang_weibo;
	private CustomDialog shareDialog;
	private ImageView share_image_show;
	private ScrollView sv_invitation;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_task);
		ll_weixin_friends = (LinearLayout) findViewById(R.id.ll_weixin_friends);
		ll_weixin_cirele = (LinearLayout) findViewById(R.id.ll_weixin_cirele);
		ll_share_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
		ll_xinlang_weibo = (LinearLayout) findViewById(R.id.ll_xinlang_weibo);
		share_image_show = (ImageView) findViewById(R.id.share_imge_show);
		sv_invitation=(ScrollView) findViewById(R.id.sv_invitation);
		
		// The dialog's button listener only cancels the dialog, so every message shown through it
		// is dismissed the same way.
		shareDialog = new CustomDialog(this, R.style.CustomDialog,
				new CustomDialog.CustomDialogListener() {

					@Override
					public void onClick(View view) {
						shareDialog.cancel();
						
					}
				}, 1);
		shareDialog.setTitle(getResources().getString(
				R.string.dg_remind_title));
		shareDialog.setBtnStr((getResources().getString(R.string.dg_iknow)));
		ll_weixin_friends.setOnClickListener(this);
		ll_weixin_cirele.setOnClickListener(this);
		ll_share_qq.setOnClickListener(this);
		ll_xinlang_weibo.setOnClickListener(this);
		// The QR payload appends the stored invitation code and falls back to "0" when none is
		// saved, so an image is drawn even when there is no code.
		share_image_show.setImageBitmap(Create2DCode("http://app.shareearn.example/index.php?r=zhuanMi/index&invitation_code="+pref.getString("invitCode", "0")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_weixin_friends:
			shareNum=pref.getInt("shareNum", 0);
			recentShareTime=pref.getLong("recentShareTime", 0);
			// Worked numbers: stored shareNum values of 0, 1 or 2 pass, and 2*60*60*1000 is
			// 7,200,000 ms. A default recentShareTime of 0 always passes the interval check. A
			// share 1.5 hours ago (5,400,000 ms) shows the interval reminder instead. The
			// comparison is strict, so exactly two hours is still refused.
			if(shareNum<3){
				if((System.currentTimeMillis() - recentShareTime)>2*60*60*1000){
					wechatShare(0);
					finish();
				}else{
					shareDialog.setContent("每次分享要间隔2小时哦");
					shareDialog.show();
				}
				
			}else{
				shareDialog.setContent("亲，每天只能分享3次哦。");
				shareDialog.show();
			}
			
			break;
		case R.id.ll_weixin_cirele:
			shareNum=pref.getInt("shareNum", 0);
			recentShareTime=pref.getLong("recentShareTime", 0);
			if(shareNum<3){
				if((System.currentTimeMillis() - recentShareTime)>2*60*60*1000){
					wechatShare(1);
					finish();
				}else{
					shareDialog.setContent("每次分享要间隔2小时哦");
					shareDialog.show();
				}
				
			}else{
				shareDialog.setContent("亲，每天只能分享3次哦。");
				shareDialog.show();
			}
			break;
		case R.id.ll_share_qq:
			shareNum=pref.getInt("shareNum", 0);
			recentShareTime=pref.getLong("recentShareTime", 0);
			if(shareNum<3){
				if((System.currentTimeMillis() - recentShareTime)>2*60*60*1000){
					doShareTencent();
					finish();
				}else{
					shareDialog.setContent("每次分享要间隔2小时哦");
					shareDialog.show();
				}
				
			}else{
				shareDialog.setContent("亲，每天只能分享3次哦。");
				shareDialog.show();
			}
			break;
		case R.id.ll_xinlang_weibo:
			shareNum=pref.getInt("shareNum", 0);
			recentShareTime=pref.getLong("recentShareTime", 0);
			if(shareNum<3){
				if((System.currentTimeMillis() - recentShareTime)>2*60*60*1000){
					// Weibo is the only target that also looks for the Weibo package in the
					// installed-app list. If it is missing, the dialog asks the user to install it
					// and the activity stays open.
					if (MainActivity.getInstalledApp().contains("com.sina.weibo")) {
						weiboShared();
						finish();
					} else {
						shareDialog.setContent("请先安装新浪微博");
						shareDialog.show();
					}
				}else{
					shareDialog.setContent("每次分享要间隔2小时哦");
					shareDialog.show();
				}
				
			}else{
				shareDialog.setContent("亲，每天只能分享3次哦。");
				shareDialog.show();
			}
			
			break;

		default:
			break;
		}

	}

}
