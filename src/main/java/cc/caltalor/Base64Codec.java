/*
 * Converts between bytes and standard Base64 text with '=' padding. encode inserts spaces between
 * groups of output, and decode skips characters at or below a space before each group, so encode's
 * output decodes back to the same bytes. decode gathers bytes from decodeInto in an in-memory
 * stream.
 */
package cc.caltalor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] bs) {
        int blen = bs.length;
        // The capacity is only a size hint; output is about four characters per three bytes, and
        // the buffer grows as needed.
        StringBuffer buf = new StringBuffer(bs.length * 3 / 2);
        // blen2 is the last index that still has three bytes from it on. For example, blen 7 gives
        // blen2 4, so groups start at 0 and 3, and the loop ends at i 6 with one byte left.
        int blen2 = blen - 3;
        int charCount = 0;
        int i = 0;
        while (i <= blen2) {
            int b = ((bs[i] & 255) << 16) | ((bs[i + 1] & 255) << 8) | (bs[i + 2] & 255);
            buf.append(alphabet[(b >> 18) & 63]);
            buf.append(alphabet[(b >> 12) & 63]);
            buf.append(alphabet[(b >> 6) & 63]);
            buf.append(alphabet[b & 63]);
            i += 3;
            // A space follows every fifteenth group of four characters.
            if (charCount++ >= 14) {
                charCount = 0;
                buf.append(" ");
            }
        }
        // Zero, one or two bytes remain here. Two bytes give three characters plus '=', and one
        // byte gives two characters plus "=="; for example, 0x4D 0x61 makes b1 0x4D6100, which is
        // 19, 22, 4, giving "TWE=".
        if (i == blen - 2) {
            int b1 = (bs[i] & 255) << 16;
            b1 |= (bs[i + 1] & 255) << 8;
            buf.append(alphabet[(b1 >> 18) & 63]);
            buf.append(alphabet[(b1 >> 12) & 63]);
            buf.append(alphabet[(b1 >> 6) & 63]);
            buf.append("=");
        } else if (i == blen - 1) {
            int b1 = (bs[i] & 255) << 16;
            buf.append(alphabet[(b1 >> 18) & 63]);
            buf.append(alphabet[(b1 >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();
    }

    /**
     * Maps an alphabet character to its 6-bit value. '=' maps to 0 so that padded groups still
     * combine, and any other character throws a RuntimeException.
     */
    private static int decodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 26;
        }
        if (ch >= '0' && ch <= '9') {
            return ch - '0' + 52;
        }
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + ch);
        }
    }

    private static void decodeInto(String data, OutputStream out) throws IOException {
        int dlen = data.length();
        int i = 0;
        while (true) {
            // Whitespace is skipped only between four-character groups; a space inside a group
            // reaches decodeChar, which throws.
            while (i < dlen && data.charAt(i) <= ' ') {
                i++;
            }
            if (i == dlen) {
                break;
            }
            // Each group reads four characters from i, so the text left after whitespace must come
            // in whole groups of four, or charAt runs past the end.
            int tri = (decodeChar(data.charAt(i)) << 18) + (decodeChar(data.charAt(i + 1)) << 12) + (decodeChar(data.charAt(i + 2)) << 6) + decodeChar(data.charAt(i + 3));
            out.write((tri >> 16) & 255);
            // '=' in the third position means the group held one byte, and in the fourth position
            // two bytes. Either case ends decoding, so anything after the padding is ignored.
            if (data.charAt(i + 2) == '=') {
                break;
            }
            out.write((tri >> 8) & 255);
            if (data.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 255);
            i += 4;
        }
    }

    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeInto(data, out);
            byte[] result = out.toByteArray();
            try {
                out.close();
            } catch (IOException e) {
                System.err.println("Error while decoding BASE64: " + e.toString());
            }
            return result;
        } catch (IOException e2) {
            // The IOException is replaced by a RuntimeException with no message.
            throw new RuntimeException();
        }
    }
}
