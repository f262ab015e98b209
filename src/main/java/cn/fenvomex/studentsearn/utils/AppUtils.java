/*
 * Static helpers for package checks and launching, foreground detection, elapsed-time tests and
 * converting points to a yuan string.
 */
package cn.fenvomex.studentsearn.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用相关工具
 */
public class AppUtils {

	/** 是否已安装 */
	public static boolean checkPackage(Context context, String packageName) {
		// Null or empty names count as not installed, without asking the package manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 按包名启动应用 */
	public static void doStartApplicationWithPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Does nothing for packages with no launch intent.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 该应用是否在前台 */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Only the most recent task is checked; a null or empty result means not on top.
		return tasks != null && tasks.size() > 0 && tasks.get(0).topActivity.getPackageName().equals(packageName);
	}

	/** 从start到now是否已过minutes分钟 */
	public static boolean moreThanTimes(long now, long start, int minutes) {
		// E.g. 5 minutes needs a gap of at least 300000 ms; multiplying by 1000L makes the product
		// a long.
		return now - start >= minutes * 60 * 1000L;
	}

	/** 积分换算成元，100000积分为1元 */
	public static String Integral2Yuan(int integral) {
		// Double division: 250000 gives "2.5元" and 100000 gives "1.0元".
		return integral / 100000.0 + "元";
	}

	public static String Integral2Yuan(String integral) {
		// Throws NumberFormatException for non-numeric text.
		return Integral2Yuan(Integer.parseInt(integral));
	}
}
