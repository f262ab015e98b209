package cn.fenvomex.studentsearn;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenvomex.studentsearn.utils.HttpUtil;
import cn.fenvomex.studentsearn.utils.SecurityUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** For tests: calls a backend stand-in route as the stored user, signed as the app signs, and waits for the reply. */
public final class Backend {

	public static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
	}

	public static JSONObject call(String route, String... keyValues) throws InterruptedException {
		RequestParams params = new RequestParams();
		params.put("appid", pref().getString("appid", "0"));
		for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
		SecurityUtil.setSecurity(pref(), params, route);
		JSONObject[] reply = new JSONObject[1];
		HttpUtil.post("http://app.backend.example/index.php?r=" + route, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				reply[0] = response;
			}
		});
		Looping.until(() -> reply[0] != null, 10000);
		return reply[0];
	}

	/** Stores the stand-in's preset user (stubs/server/standin/backend.json: points, tasks, signs, incomes) as the app's own. */
	public static void presetUser() {
		pref().edit().putString("appid", "10001").putString("code", "7d0c1a9e4b3f4a55a1c2d3e4f5a6b7c8").commit();
	}

	/** Stores a new user of the stand-in (no points, tasks or incomes) as the app's own. */
	public static void newUser() throws Exception {
		pref().edit().clear().commit();
		JSONObject r = call("zhuanMi/login");
		pref().edit().putString("appid", r.getString("id")).putString("code", r.getString("token")).commit();
	}
}
