/*
 * Null-safe checks for empty strings, with null counting as empty.
 */
package cc.yg.of.scorewall.json;

public class ResponseChecker {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(String s) {
		return !isNotEmpty(s);
	}
}
