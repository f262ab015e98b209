package cc.yg.of.wls.json;

public class KeyProvider {
	private static KeyProvider instance = new KeyProvider();

	public static KeyProvider getInstance() {
		return instance;
	}

	/**
	 * The first argument is a hidden string and is not decoded; the key is
	 * the key name itself, which DesCipher pads to its DES key.
	 */
	public String getKey(String hidden, String keyName) {
		return keyName;
	}
}
