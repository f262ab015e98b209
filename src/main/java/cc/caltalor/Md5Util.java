/*
 * Computes the MD5 of a string's bytes as uppercase hex, returning null for null or empty input.
 */
package cc.caltalor;

import cc.yg.of.scorewall.json.Logger;

class Md5Util {

	/*
	 * md5加密
	 */
	protected static String md5(String data) {
		String digest = null;
		if ((data != null) && (data.length() > 0)) {
			try {
				java.security.MessageDigest md = java.security.MessageDigest
						.getInstance("MD5");
				md.update(data.getBytes());
				// %032X pads with leading zeros, so a digest starting with zero bytes still gives
				// 32 characters.
				digest = String.format("%032X",
						new java.math.BigInteger(1, md.digest()));
			} catch (Exception ex) {
				Logger.error("lxs",
						"Could not generate hash of " + data + ex);
				digest = digest.substring(0, 32);
			}
		}
		return digest;
	}

}
