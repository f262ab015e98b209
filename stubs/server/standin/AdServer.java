package standin;

import cc.caltalor.AdServerCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the offer-wall SDK's ad server (cc.caltalor, ApiConfig.baseUrl
 * "http://jf.adservice.example/adreq/"), which cannot be had here. Test code: it
 * adds "/adreq/" to the backend stand-in's port-80 server (stubs/hosts maps the host
 * to 127.0.0.1) and answers in the SDK's own protocol: requests come as DES/Base64
 * text in "?s=" (GET) or as DES bytes (POST), replies are DES bytes of JSON, all with
 * the key KeyProvider hands the SDK. The ads come from ad-data.json beside this file;
 * points are kept in memory per device ("uu"). The SDK's request keys are blank, so
 * only "uu" and the last value put under "" reach here: for ops.action that is the
 * time zone, never the amount nor its sign, and the reports (das.action, adsc.action)
 * carry no ad id. What this server knows itself is which ads' APKs it served for
 * download (apk/<package>.apk). So an ops.action while such an ad is still uncredited
 * credits that ad's points ("l", the very amount the SDK sends for an install) to the
 * device once and answers the new total; an ops.action with no such ad is a spend whose
 * amount never arrives: it is refused (error code and message) and changes nothing.
 * A spend sent while an ad is pending would be taken for its credit: the request cannot
 * tell them apart. ssore.action pays the one sign-in score ("r") the data file gives
 * every ad. The APKs are real minimal ones (a binary manifest naming the package, made
 * by the build's aapt), so the package manager reads them as the SDK's DownloadTask expects.
 */
public class AdServer {
	static final String KEY = "consummateadvert";
	static final String BASE = "http://jf.adservice.example/adreq/";
	static final String DATA = "stubs/server/standin/ad-data.json";
	static final Map<String, Integer> points = new HashMap<String, Integer>();
	static final Set<String> pending = new LinkedHashSet<String>(); // packages served for download, not yet credited
	static final Map<String, byte[]> apks = new HashMap<String, byte[]>();
	static final List<String> calls = new ArrayList<String>(); // the paths asked, for tests
	static int served = 0;

	public static synchronized void register(HttpServer http) {
		points.clear();
		pending.clear();
		calls.clear();
		http.createContext("/adreq/", AdServer::handle);
	}

	/** How often the path (e.g. "a/u/das.action") was asked since the start (for tests). */
	public static synchronized int calls(String path) {
		return Collections.frequency(calls, path);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/adreq/".length());
			calls.add(path);
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8"));
			if (path.startsWith("apk/") || path.startsWith("icon/")) {
				file(ex, path, data);
				return;
			}
			String q = ex.getRequestURI().getRawQuery();
			String req = q != null && q.startsWith("s=")
					? AdServerCipher.decryptBase64(URLDecoder.decode(q.substring(2), "UTF-8"), KEY)
					: AdServerCipher.decrypt(ex.getRequestBody().readAllBytes(), KEY);
			Matcher m = Pattern.compile("\"uu\":\"([^\"]*)\"").matcher(req);
			String uu = m.find() ? m.group(1) : "";
			int total = points.containsKey(uu) ? points.get(uu) : 0;
			JSONObject out = new JSONObject();
			switch (path) {
			case "a/r/sw.action":
				out = adList(data);
				break;
			case "a/r/cs.action":
				out = score("", "", total, 0, uu);
				break;
			case "a/u/ops.action":
				if (pending.isEmpty()) {
					out = score("500001", "积分数额未送达，积分未改动", total, 0, uu);
					break;
				}
				String pkg = pending.iterator().next();
				pending.remove(pkg);
				int l = ad(data, pkg).getInt("l");
				points.put(uu, total + l);
				out = score("", "积分已增加", total + l, l, uu);
				break;
			case "a/u/ssore.action":
				int r = data.getJSONObject("common").getInt("r");
				points.put(uu, total + r);
				out = score("", "签到成功", total + r, r, uu);
				break;
			case "a/u/csow.action":
				out.put("", data.getString("entrance"));
				break;
			case "a/u/das.action":
			case "a/u/adsc.action":
				out.put("a", "100000").put("c", "上报已收到");
				break;
			default:
				send(ex, 404, new byte[0]);
				return;
			}
			send(ex, 200, AdServerCipher.encryptToBytes(out.toString(), KEY));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// The SDK reads "a" (blank on success, else the error code), "b" (the message), "c" (the total).
	static JSONObject score(String code, String message, int total, int change, String uu) throws JSONException {
		return new JSONObject().put("a", code).put("b", message).put("c", total)
				.put("d", change).put("e", uu).put("f", total - change);
	}

	static JSONObject adList(JSONObject data) throws JSONException {
		JSONArray ads = data.getJSONArray("ads");
		JSONObject common = data.getJSONObject("common");
		served++;
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			for (Iterator<String> k = common.keys(); k.hasNext();) {
				String name = k.next();
				ad.put(name, common.get(name));
			}
			String pkg = ad.getString("m");
			ad.put("e", BASE + "icon/" + pkg + ".png").put("h", BASE + "apk/" + pkg + ".apk")
					.put("i", ad.getString("a") + "-" + served);
		}
		// The start the SDK asks from travels under a blank key: the whole list is served.
		return new JSONObject().put("aa", "SCORE_WALL").put("bb", ads.length()).put("cc", ads);
	}

	static JSONObject ad(JSONObject data, String pkg) throws JSONException {
		for (int i = 0; i < data.getJSONArray("ads").length(); i++) {
			if (pkg.equals(data.getJSONArray("ads").getJSONObject(i).getString("m"))) {
				return data.getJSONArray("ads").getJSONObject(i);
			}
		}
		return null;
	}

	// apk/<package>.apk: a minimal APK of the package; icon/<package>.png: a square in a colour of its own.
	static void file(HttpExchange ex, String path, JSONObject data) throws IOException, JSONException {
		String pkg = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.'));
		if (ad(data, pkg) == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		byte[] body;
		if (path.startsWith("apk/")) {
			body = apk(pkg);
			pending.add(pkg);
		} else {
			body = BackendServer.icon(pkg.hashCode() & 0xFFFFFF, pkg.hashCode() & 0xFFFFFF);
		}
		// DownloadTask resumes with "RANGE: bytes=<length on disk>-".
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Math.min(Integer.parseInt(range.replaceAll("\\D", "")), body.length);
		if (from > 0) {
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		send(ex, from > 0 ? 206 : 200, Arrays.copyOfRange(body, from, body.length));
	}

	static byte[] apk(String pkg) throws IOException {
		if (!apks.containsKey(pkg)) {
			Path dir = Files.createTempDirectory("standin-apk");
			Path manifest = dir.resolve("AndroidManifest.xml"), apk = dir.resolve("app.apk");
			Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
					+ pkg + "\"/>").getBytes("UTF-8"));
			try {
				if (new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-F", apk.toString())
						.inheritIO().start().waitFor() != 0) {
					throw new IOException("aapt could not make the APK of " + pkg);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			apks.put(pkg, Files.readAllBytes(apk));
		}
		return apks.get(pkg);
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
