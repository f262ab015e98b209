/*
 * Encrypts and decrypts UTF-8 strings with DES in CBC mode and PKCS5 padding, using one fixed IV
 * and a key that padKey forces to eight characters. encrypt pairs with decryptBase64 through
 * Base64Codec text, and encryptToBytes pairs with decrypt through raw bytes. Cipher exceptions are
 * caught in each method and turned into "" or null.
 */
package cc.caltalor;

import cc.yg.of.scorewall.json.ResponseChecker;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class DesCipher {
    /**
     * The same eight bytes serve as the IV for every call, so a given key and text always give the
     * same output; decryption works only because all four methods share this array.
     */
    private static byte[] iv = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

    DesCipher() {
    }

    // Cuts the key to eight characters or pads it with '*' up to eight.
    public static String padKey(String word) {
        if (ResponseChecker.isNotEmpty(word)) {
            int len = word.length();
            if (len > 8) {
                return word.substring(0, 8);
            }
            // d is the shortfall in length. For example, "abc" has length 3, so five '*' are
            // added, giving "abc*****".
            int d = 8 - len;
            StringBuilder sb = new StringBuilder(word);
            for (int i = 0; i < d; i++) {
                sb.append("*");
            }
            return sb.toString();
        }
        // A null or empty key gives null; encrypt and encryptToBytes test for that before building
        // the key.
        return null;
    }

    public static String encrypt(String clearText, String keyWord) {
        if (ResponseChecker.isNotEmpty(keyWord)) {
            keyWord = padKey(keyWord);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            // getBytes uses the default charset; eight ASCII characters give the eight bytes that
            // a DES key takes.
            SecretKeySpec key = new SecretKeySpec(keyWord.getBytes(), "DES");
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                // The ciphertext leaves as Base64Codec text, which decryptBase64 decodes before
                // decrypting.
                return Base64Codec.encode(cipher.doFinal(clearText.getBytes("utf-8")));
            } catch (Exception e) {
            }
        }
        // An empty key or any cipher error ends here with an empty string.
        return "";
    }

    public static String decrypt(byte[] results, String keyWord) {
        keyWord = padKey(keyWord);
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(keyWord.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            return new String(cipher.doFinal(results), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptBase64(String encryptData, String keyWord) {
        keyWord = padKey(keyWord);
        // Decoding runs before the try, so malformed Base64 reaches the caller as Base64Codec's
        // RuntimeException rather than as "".
        byte[] encrypted = Base64Codec.decode(encryptData);
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(keyWord.getBytes(), "DES");
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key, zeroIv);
            return new String(c.doFinal(encrypted), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encryptToBytes(String clearText, String keyWord) {
        // Unlike encrypt, the key is padded first and checked afterwards; padKey returns null for
        // empty input, so the check still catches it.
        keyWord = padKey(keyWord);
        if (ResponseChecker.isNotEmpty(keyWord)) {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(keyWord.getBytes(), "DES");
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                return cipher.doFinal(clearText.getBytes("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
