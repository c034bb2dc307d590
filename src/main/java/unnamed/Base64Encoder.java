/*
 * Encodes a string or a byte array as padded Base64 text. encode walks the input six bits at a
 * time through sextetAt and maps each sextet to a character of alphabet. It then pads with '=' up
 * to a multiple of four.
 */
package unnamed;

class Base64Encoder
{
    /**
     * Sixty-four characters, indexed by the sextet value 0 to 63.
     */
    private static final byte[] alphabet =
    {
        // visible ascii code
        (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',
        (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N',
        (byte)'O', (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U',
        (byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z',
        (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g',
        (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
        (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u',
        (byte)'v', (byte)'w', (byte)'x', (byte)'y', (byte)'z',
        (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
        (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9',
        (byte)'+', (byte)'/',
    };

    public static String encode(String text)
    {
        if (text == null) { return null; }
        return encode(StringBytes.toBytes(text));
    }

    public static String encode(byte[] unencoded)
    {
        if (unencoded == null) { return null; }
        // The output length is rounded up to a multiple of four. One byte gives (8+5)/6=2 sextets,
        // then (2+3)/4*4=4 characters, which is two characters plus two '='.
        int maxEncodedLength = (((unencoded.length * 8 + 5) / 6) + 3) / 4 * 4;
        StringBuilder sb = new StringBuilder(maxEncodedLength);
        for (int base = 0; true; base += 6)
        {
            int index = sextetAt(unencoded, base);
            // sextetAt returns -1 once the bit offset passes the last byte, and that ends the
            // loop.
            if (index < 0) { break; }
            sb.append((char)Base64Encoder.alphabet[index]);
        }
        for (int i = sb.length(); i < maxEncodedLength; ++i)
        {
            sb.append('=');
        }
        return sb.toString();
    }

    private static int sextetAt(byte[] bytes, int base)
    {
        // index of the byte holding the first bit of the sextet at bit offset base
        int i = base / 8;
        if (bytes.length <= i)
        {
            // out of bounds
            return -1;
        }
        // A missing following byte reads as zero, which supplies the zero bits that fill the final
        // partial sextet.
        byte next = i == bytes.length - 1 ? 0 : bytes[i + 1];

        // The sextet's place in its 24-bit group picks which bits of this byte and the next are
        // combined. Offsets 6 and 12 within the group straddle two bytes.
        switch (base % 24 / 6)
        {
        case 0:  return (bytes[i]           >> 2) & 0x0000003f;
        case 1:  return (bytes[i] << 4 & 0x30)    | (next >> 4 & 0x0f);
        case 2:  return (bytes[i] << 2 & 0x3c)    | (next >> 6 & 0x03);
        case 3:  return (bytes[i]           & 0x3f);
        default: return 0;
        }
    }
}
