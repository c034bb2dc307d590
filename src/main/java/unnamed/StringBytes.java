/*
 * Encodes a string as UTF-8 bytes for callers in this package.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

class StringBytes
{
    /** The string's bytes. */
    static byte[] toBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
