package cc.caltalor;

/**
 * Test code for the ad-server stand-in (standin.AdServer): opens the SDK's own
 * package-private DesCipher to it, so the stand-in speaks the SDK's DES scheme.
 */
public class AdServerCipher {
	public static String decryptBase64(String text, String key) {
		return DesCipher.decryptBase64(text, key);
	}

	public static String decrypt(byte[] bytes, String key) {
		return DesCipher.decrypt(bytes, key);
	}

	public static byte[] encryptToBytes(String json, String key) {
		return DesCipher.encryptToBytes(json, key);
	}
}
