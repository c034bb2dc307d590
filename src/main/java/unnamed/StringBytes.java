package unnamed;

import java.nio.charset.StandardCharsets;

class StringBytes
{
    /** The string's bytes. */
    static byte[] toBytes(String string)
    {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
