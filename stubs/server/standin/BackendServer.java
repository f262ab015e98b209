/*
 * Stand-in for the app's own backend server, which cannot be had: the "index.php?r=<route>" API on
 * app.backend.example, app.taskhub.example, app.taskserver.example, app.shareearn.example, api.example
 * and https://app.example, and the file hosts filecdn.* (task icons and APK files, and the list wall
 * stand-in's icons and screenshots of stubs/sdk/com/lezhuanaa/offers.json).
 * Written from the app's callers. stubs/hosts maps those names to 127.0.0.1; this listens on
 * 127.0.0.1:80 and :443 (HTTPS with the build's keytool cert target/test-tls/server.p12).
 * Tasks, share posts, sign rules, daily limits and one preset user (with sign tasks, installs and
 * invitation incomes) come from backend.json on the class path; users and their points live in
 * memory, and every figure is computed from that state. Every request must carry the app's
 * signature: time (unix seconds) and sign = md5(route + appid + time + token).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
	private static final String KEEPER = "standin-backend"; // a JVM-wide handle, also across Robolectric sandboxes
	private static final int PAGE = 10; // invitation incomes per page

	static class User {
		String id, token, code;
		long points;
		final List<JSONObject> tasks = new ArrayList<>(), installs = new ArrayList<>(), incomes = new ArrayList<>();
		final List<Long> exchanges = new ArrayList<>();
	}

	private final JSONObject data;
	private final Map<String, User> users = new HashMap<>();
	private final Set<String> files = new HashSet<>();
	private final byte[] png, apk;
	private HttpServer http, https;
	private Thread keeper;
	private int seq = 1000, nextUser = 10001;

	/** Binds 127.0.0.1:80 and :443 with the data file's state, stopping an earlier instance in this JVM. */
	public static synchronized BackendServer start() {
		try {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals(KEEPER)) {
					t.interrupt(); // its instance stops
					t.join();
				}
			BackendServer s = new BackendServer();
			s.listen();
			s.keeper = new Thread(() -> {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					s.stop();
				}
			}, KEEPER);
			s.keeper.setDaemon(true);
			s.keeper.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
	}

	public void stop() {
		HttpServer h, hs;
		synchronized (this) { // not held while stopping: a request being handled may wait for this lock
			h = http;
			hs = https;
			http = https = null;
		}
		if (h == null) return;
		h.stop(0);
		hs.stop(0);
		if (keeper != Thread.currentThread()) keeper.interrupt();
	}

	/** Points the user can spend now (for tests). */
	public synchronized long points(String appid) {
		return users.get(appid).points;
	}

	private BackendServer() throws Exception {
		try (InputStream in = BackendServer.class.getResourceAsStream("backend.json")) {
			data = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		collectFiles(data);
		try (InputStream in = BackendServer.class.getResourceAsStream("/com/lezhuanaa/offers.json")) {
			collectFiles(new JSONObject(new String(in.readAllBytes(), UTF_8))); // the list wall stand-in's icons and screenshots
		}
		long today = today();
		for (JSONObject d : list(data, "users")) {
			User u = new User();
			u.id = d.getString("id");
			u.token = d.getString("token");
			u.code = d.getString("invitation_code");
			u.points = d.getLong("integral");
			// last_days_ago: days since the last sign, or since the report/install if none yet
			for (JSONObject t : list(d, "tasks")) u.tasks.add(t.put("_last", today - daysAgo(t, "last_days_ago")));
			for (JSONObject t : list(d, "installs")) u.installs.add(t.put("_last", today - daysAgo(t, "last_days_ago")));
			for (JSONObject i : list(d, "incomes")) // the file lists them newest first
				u.incomes.add(i.put("invitation_id", u.id).put("data_date", LocalDate.ofEpochDay(today - daysAgo(i, "days_ago")).toString()));
			users.put(u.id, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
		}
		png = icon(0xC0392B, 0xF5A623);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("assets/standin.txt"));
			z.write("placeholder download of the backend stand-in".getBytes(UTF_8));
		}
		apk = b.toByteArray();
	}

	/** A 48×48 placeholder icon: a square of fill inside a 4-pixel border. */
	static byte[] icon(int border, int fill) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, x < 4 || y < 4 || x > 43 || y > 43 ? border : fill);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private void listen() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		http.createContext("/", this);
		AdServer.register(http);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = new FileInputStream("target/test-tls/server.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS"); // under Robolectric Conscrypt's: the JDK's fails there on EC set-up
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", this);
		https = s;
		http.start();
		https.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/index.php")) {
			JSONObject r;
			Map<String, String> p = params(ex);
			synchronized (this) {
				try {
					r = api(p.getOrDefault("r", ""), p);
				} catch (Exception e) { // missing or malformed parameters
					r = fail("参数错误");
				}
			}
			body = r.toString().getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (files.contains(path)) {
			boolean isApk = path.endsWith(".apk");
			body = isApk ? apk : png;
			ex.getResponseHeaders().set("Content-Type", isApk ? "application/vnd.android.package-archive" : "image/png");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private JSONObject api(String r, Map<String, String> p) throws Exception {
		String appid = p.containsKey("app_id") ? p.get("app_id") : p.containsKey("appid") ? p.get("appid") : p.get("id");
		User u = users.get(appid);
		if (!md5(r + appid + p.get("time") + (u == null ? "" : u.token)).equals(p.get("sign")))
			return fail("签名错误");
		if (r.equals("zhuanMi/login")) {
			if (u == null) u = newUser();
			return ok().put("id", u.id).put("token", u.token).put("invitation_code", u.code)
					.put("fenvomex_task_limit", data.getInt("fenvomex_task_limit"))
					.put("other_wall_task_limit", data.getInt("other_wall_task_limit"));
		}
		if (u == null) return fail("用户不存在");
		JSONArray a = new JSONArray();
		switch (r) {
		case "zhuanMi/userInfo": {
			long exchanged = 0;
			int signs = 0;
			for (long e : u.exchanges) exchanged += e;
			for (JSONObject t : u.tasks) signs += t.getInt("sign_count");
			for (JSONObject t : u.installs) signs += t.getInt("sign_count");
			return ok().put("integral", u.points).put("integraled", exchanged)
					.put("task_cont", u.tasks.size() + u.installs.size()).put("sign_cont", signs)
					.put("exchange_cont", u.exchanges.size()).put("invitation_cont", u.incomes.size());
		}
		case "zhuanMi/getResourceList": { // rule selects the sign rule (reportsigntime); tasks the user installed are left out
			int limit = num(p, "limit", 10);
			for (JSONObject res : list(data, "resources"))
				if (a.length() < limit && (!p.containsKey("rule") || res.getInt("reportsigntime") == num(p, "rule", 0))
						&& find(u.installs, "resource_id", res.getString("id")) == null)
					a.put(res);
			return ok().put("data", a);
		}
		case "zhuanMi/getPostList": {
			List<JSONObject> posts = list(data, "posts");
			for (int i = 0; i < posts.size() && i < num(p, "limit", 10); i++) a.put(posts.get(i));
			return ok().put("data", a);
		}
		case "zhuanMi/unfinishedSignList":
			for (JSONObject t : u.installs)
				if (t.getInt("sign_count") < t.getInt("sign_number")) {
					JSONObject res = find(list(data, "resources"), "id", t.getString("resource_id"));
					a.put(open(t).put("resourceArr", res == null ? new JSONArray() : res).put("integral", data.getInt("sign_integral")));
				}
			return ok().put("data", a);
		case "api/fenvomexSignTasks":
			for (JSONObject t : u.tasks)
				if (t.getInt("sign_count") < t.getInt("sign_number")) {
					String last = t.getInt("sign_count") == 0 ? "" : LocalDate.ofEpochDay(t.getLong("_last")).toString();
					a.put(open(t).put("app_id", u.id).put("last_sign_time", last)
							.put("force_sign", t.getInt("force_sign") == 1 && due(t) ? 1 : 0));
				}
			return ok().put("data", a);
		case "zhuanMi/reportSign":
			return sign(u, find(u.installs, "ad_install_id", p.get("ad_install_id")));
		case "api/reportFenvomexSign":
			return sign(u, find(u.tasks, "id", p.get("callback_fenvomex_id")));
		case "zhuanMi/addIntegral": {
			int n = Integer.parseInt(p.get("integral"));
			if (n <= 0) return fail("积分有误");
			u.points += n;
			return ok("积分添加成功");
		}
		case "api/reportAd": { // the task is kept as a sign task under the file's ad_sign_rule
			String ad = p.get("ad_id");
			int score = Integer.parseInt(p.get("ad_score"));
			if (ad == null || ad.isEmpty()) return fail("参数错误");
			if (find(u.tasks, "ad_id", ad) != null) return fail("该任务已经完成过了");
			JSONObject t = new JSONObject().put("id", ++seq).put("ad_id", ad).put("ad_description", p.getOrDefault("ad_destription", ""));
			for (String k : new String[] {"ad_name", "ad_slogn", "ad_package_name", "ad_score", "ad_icon_url", "app_size", "ad_download_url"})
				t.put(k, p.getOrDefault(k, ""));
			JSONObject rule = data.getJSONObject("ad_sign_rule");
			u.tasks.add(t.put("sign_count", 0).put("sign_number", rule.getInt("sign_number")).put("reportsigntime", rule.getInt("reportsigntime"))
					.put("force_sign", rule.getInt("force_sign")).put("_last", today()));
			u.points += Math.max(0, score - 5000); // the rest is paid by the sign
			return ok("任务完成，奖励");
		}
		case "api/exchange": {
			long integral = Long.parseLong(p.get("integral"));
			String type = p.get("type");
			if (integral <= 0 || integral != Long.parseLong(p.get("count")) * 100000) return fail("兑换额度有误");
			if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return fail("兑换方式有误");
			if (u.points < integral) return fail("余额不足，兑换失败");
			u.points -= integral;
			u.exchanges.add(integral);
			return ok("兑换成功");
		}
		case "api/getInvitationIntegral": {
			long total = 0, current = 0;
			String day = LocalDate.ofEpochDay(today()).toString();
			for (JSONObject i : u.incomes) {
				total += i.getLong("return_integral");
				if (day.equals(i.getString("data_date"))) current += i.getLong("return_integral");
			}
			int from = (num(p, "page", 1) - 1) * PAGE;
			for (int i = Math.max(from, 0); i < from + PAGE && i < u.incomes.size(); i++) a.put(u.incomes.get(i));
			return ok().put("data", new JSONObject().put("total_income", total).put("current_income", current).put("income_list", a));
		}
		default:
			return fail("未知接口");
		}
	}

	/** One sign a day, reportsigntime days after the last sign (or the report/install); each sign is credited. */
	private JSONObject sign(User u, JSONObject t) throws Exception {
		if (t == null) return fail("签到任务不存在");
		if (t.getInt("sign_count") >= t.getInt("sign_number")) return fail("签到任务已完成");
		if (t.getInt("sign_count") > 0 && t.getLong("_last") == today()) return fail("今天已经签到过了");
		if (!due(t)) return fail("还没到签到时间");
		t.put("sign_count", t.getInt("sign_count") + 1).put("_last", today());
		u.points += data.getInt("sign_integral");
		return ok("签到成功");
	}

	private static boolean due(JSONObject t) throws Exception {
		return today() - t.getLong("_last") >= Math.max(1, t.getInt("reportsigntime"));
	}

	private User newUser() {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.code = "ZM" + u.id;
		users.put(u.id, u);
		return u;
	}

	private void collectFiles(Object o) throws Exception {
		if (o instanceof JSONObject) {
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) collectFiles(((JSONObject) o).get(k.next()));
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) collectFiles(((JSONArray) o).get(i));
		} else if (o instanceof String && ((String) o).matches("\\S+\\.(png|apk)")) {
			files.add(URI.create((String) o).getPath());
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String s : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	/** A copy without the stand-in's own "_" fields. */
	private static JSONObject open(JSONObject o) throws Exception {
		JSONObject c = new JSONObject();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			if (!key.startsWith("_")) c.put(key, o.get(key));
		}
		return c;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
		return null;
	}

	private static List<JSONObject> list(JSONObject o, String key) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static int num(Map<String, String> p, String key, int def) {
		return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
	}

	private static int daysAgo(JSONObject o, String key) throws Exception {
		int n = o.getInt(key);
		o.remove(key);
		return n;
	}

	private static long today() {
		return LocalDate.now().toEpochDay();
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", "1");
	}

	private static JSONObject ok(String info) throws Exception {
		return ok().put("info", info);
	}

	private static JSONObject fail(String info) {
		try {
			return new JSONObject().put("code", "0").put("info", info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
