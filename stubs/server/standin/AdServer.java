package standin;

import cc.caltalor.AdServerCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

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
 * time zone, never the amount nor its sign, so ops.action is refused and changes
 * nothing; ssore.action pays the one sign-in score ("r") the data file gives every ad.
 */
public class AdServer {
	static final String KEY = "consummateadvert";
	static final String BASE = "http://jf.adservice.example/adreq/";
	static final String DATA = "stubs/server/standin/ad-data.json";
	static final Map<String, Integer> points = new HashMap<String, Integer>();
	static int served = 0;

	public static synchronized void register(HttpServer http) {
		points.clear();
		http.createContext("/adreq/", AdServer::handle);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/adreq/".length());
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
				out = score("500001", "积分数额未送达，积分未改动", total, 0, uu);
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

	// apk/<package>.apk: a small stand-in file; icon/<package>.png: a square in a colour of its own.
	static void file(HttpExchange ex, String path, JSONObject data) throws IOException, JSONException {
		String pkg = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.'));
		boolean known = false;
		for (int i = 0; i < data.getJSONArray("ads").length(); i++) {
			known |= pkg.equals(data.getJSONArray("ads").getJSONObject(i).getString("m"));
		}
		if (!known) {
			send(ex, 404, new byte[0]);
			return;
		}
		byte[] body = ("stand-in APK of " + pkg + "\n").getBytes("UTF-8");
		if (path.startsWith("icon/")) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 48 * 48; i++) {
				img.setRGB(i % 48, i / 48, pkg.hashCode() & 0xFFFFFF);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			body = png.toByteArray();
		}
		// DownloadTask resumes with "RANGE: bytes=<length on disk>-".
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Math.min(Integer.parseInt(range.replaceAll("\\D", "")), body.length);
		if (from > 0) {
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		send(ex, from > 0 ? 206 : 200, Arrays.copyOfRange(body, from, body.length));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
