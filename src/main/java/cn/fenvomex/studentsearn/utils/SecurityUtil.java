/*
 * Adds a seconds-level timestamp and an MD5 sign to a request's params. The sign is built from the
 * route, the stored appid (default "0"), the stored code (default empty) and that same timestamp,
 * in that order.
 */
package cn.fenvomex.studentsearn.utils;

import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;

/**
 * 请求签名
 */
public class SecurityUtil {

	/** time为秒级时间戳，sign = md5(route + appid + time + code)，小写十六进制 */
	public static void setSecurity(SharedPreferences pref, RequestParams params, String route) {
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("time", time);
		params.put("sign", md5(route + pref.getString("appid", "0") + time + pref.getString("code", "")));
	}

	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so %02x gives exactly two
				// lowercase hex digits; byte -1 becomes "ff", and the 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
