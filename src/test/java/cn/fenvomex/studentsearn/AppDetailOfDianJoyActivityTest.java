package cn.fenvomex.studentsearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cn.fenvomex.studentsearn.common.MyApplication;
import cn.fenvomex.studentsearn.model.App_DianJoy;
import cn.fenvomex.studentsearn.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Dianjoy offer's detail (the SDK stand-in lists none, so the Earn grid can't open one: the item is made here). */
@RunWith(RobolectricTestRunner.class)
public class AppDetailOfDianJoyActivityTest {

	@Test
	public void showsItsItemAndPastTheLimitsTheRightDialog() {
		App_DianJoy item = new App_DianJoy();
		item.setName("口袋记账");
		item.setNumber(20000);
		item.setDescription("<p>安装试用</p>");
		item.setTasks("[{\"name\":\"安装试用\",\"step_rmb\":\"20000\"}]");
		item.setThumbnail("[\"a.png\",\"b.png\"]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailOfDianJoyActivity.class).putExtra("item", item);
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("studentsearn", 0);
		String[] dialogs = { "更多任务继续赚钱", "分享任务继续赚钱" };
		for (int i = 0; i < dialogs.length; i++) {
			// the day's own tasks are done (5 of 5); the other walls are not (0 of 3), then are past (4 of 3)
			pref.edit().putInt("fenvomex_task_limit", 5).putInt("today_fenvomex_task", 5)
					.putInt("other_wall_task_limit", 3).putInt("today_other_task", i == 0 ? 0 : 4).commit();
			Activity detail = Robolectric.buildActivity(AppDetailOfDianJoyActivity.class, intent).setup().get();
			assertEquals("口袋记账", ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_task_1).getVisibility());
			assertTrue(((TextView) detail.findViewById(R.id.tv_tasks_1)).getText().toString().startsWith("安装试用"));
			detail.findViewById(R.id.rl_down).performClick();
			CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing() && dialog.getContent().contains(dialogs[i]));
			dialog.findViewById(R.id.btn_ok).performClick();
			assertEquals(i + 1, ((MyApplication) detail.getApplication()).getType());
			assertTrue(detail.isFinishing());
		}
	}
}
