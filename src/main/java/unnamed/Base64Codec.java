/*
 * Converts bytes to and from Base64 text, where each character's index in table is its 6-bit
 * value. Both directions stream bits through an int accumulator and emit output whenever enough
 * bits (6 or 8) are held. Only the low bits counted by bits are read, so bits shifted out of the
 * top of the int do no harm.
 */
package unnamed;

public class Base64Codec {
    private static final String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] bytes) {
        // Input length rounded up to whole 3-byte groups
        int paddedLen = (bytes.length + 2) / 3 * 3;
        char[] result = new char[paddedLen / 3 * 4];
        int padIdx = 0;
        int buffer = 0;
        int outIdx = 0;
        int bits = 0;
        for (int pos = 0; pos < paddedLen; pos++) {
            buffer = buffer << 8 | (pos >= bytes.length ? 0 : bytes[pos] & 0xff);
            bits += 8;
            while (bits >= 6) {
                bits -= 6;
                result[outIdx] = table.charAt(buffer >> bits & 0x3f);
                outIdx++;
            }
        }
        // Characters produced from the zero padding become '='
        for (; padIdx < paddedLen - bytes.length; padIdx++) {
            // E.g. the single byte 0x4D is fed with two zero bytes, which gives TQAA, and the last
            // two characters then become '=', giving "TQ==".
            result[outIdx - 1 - padIdx] = '=';
        }
        return new String(result);
    }

    public static byte[] decode(String base64) {
        // Count trailing '='s and remove them.
        int last;
        for (last = base64.length(); last > 0 && base64.charAt(last - 1) == '='; last--);
        // Allocate result array according to no. of bytes
        int mod = last % 4;
        int fullBytes = last / 4 * 3;
        // Two leftover characters give 1 byte and three give 2; a single leftover character holds
        // only 6 bits and gives none. For "TQ==", last is 2, so the array holds one byte.
        if (mod < 2) {
            mod = 0;
        }
        else {
            mod--;
        }
        byte[] bytes = new byte[fullBytes + mod];
        int buffer = 0;
        int bits = 0;
        int outIdx = 0;
        for (int pos = 0; pos < last; pos++) {
            int b6 = table.indexOf(base64.charAt(pos));
            if (b6 < 0)
                b6 = 0;         // Error forgiveness.
            buffer = buffer << 6 | b6;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                bytes[outIdx] = (byte)(buffer >> bits & 0xff);
                outIdx++;
            }
        }
        return bytes;
    }
}
