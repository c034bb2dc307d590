package unnamed;

/**
 * A DEFLATE decoder for compressed stored data.
 */
class DeflateDecoder
{
    /**
     * Inflates the compressed data {@code input}. The result is stored in
     * {@code output}. Blocks are inflated one after another until the last
     * block or the end of the input is reached.
     * @param input {@link InflateBuffer} compressed data
     * @param output {@link InflateBuffer} inflated data
     * @throws InflateException if the compressed data is malformed
     */
    public static void inflate(InflateBuffer input, InflateBuffer output)
        throws InflateException
    {
        inflateFrom(input, 0, output);
    }

    private static void inflateFrom(InflateBuffer input, int bytePos, InflateBuffer output)
        throws InflateException
    {
        // A one-element array lets the called methods advance a shared bit position; byte n starts
        // at bit n * 8.
        int[] bitPos = new int[] {bytePos << 3};
        // Decoding ends at the final block or when the input runs out.
        while (inflateBlock(input, bitPos, output)) { }
    }

    /**
     * Inflates a {@code block} of compressed data using {@code bitPos} as an
     * index into the {@code block}. The inflated result stored in {@code
     * output}.
     * @param block compressed data
     * @param bitPos reference type containing bit position within compressed data
     * @param output inflated data
     * @return whether another block follows
     * @throws InflateException if the compression type is invalid
     */
    private static boolean inflateBlock(InflateBuffer block, int[] bitPos, InflateBuffer output)
        throws InflateException
    {
        // The final-block flag comes first, then the two-bit type.
        boolean lastBlock = block.readBit(bitPos);
        int     type      = block.readBits(bitPos, 2);

        switch (type)
        {
        // The two bits following the last block flag denote the compression
        // type. A value of 0b00 indicates an uncompressed data block.
        case 0: checkStored(block, bitPos); readStored(block, bitPos, output); break;

        // A value of 0b01 indicates a fixed Huffman compressed block
        case 1: readFixed(block, bitPos, output); break;

        // A value of 0b10 indicates a dynamic Huffman compressed block
        case 2: readDynamic(block, bitPos, output); break;

        default:
            String message = String.format("[%s] Bad compression type '11' at the bit index '%d'.",
                                           DeflateDecoder.class.getSimpleName(), bitPos[0]);
            throw new InflateException(message);
        }

        // bitPos >> 3 is the byte holding the next bit. Another block is tried only while bytes
        // remain from there.
        return lastBlock ? false : block.size() > (bitPos[0] >> 3);
    }

    private static void checkStored(InflateBuffer block, int[] bitPos)
        throws InflateException
    {
        // Stored data starts byte-aligned, so this rounds up to the next byte, e.g. bit 19 gives
        // byte 3.
        int bytePos = ((bitPos[0] + 7) & (~7)) >> 3;
        // The 4 bytes are the length and its complement. Because the negative test comes first,
        // the length is read only when those bytes exist.
        int available = block.size() - bytePos - 4;
        if (available < 0
            || available < (block.byteAt(bytePos) & 0xFF) + 256 * (block.byteAt(bytePos + 1) & 0xFF))
        {
            String message = String.format("[%s] Stored block exceeds the input at the byte index '%d'.",
                                           DeflateDecoder.class.getSimpleName(), bytePos);
            throw new InflateException(message);
        }
    }

    /**
     * Inflates an uncompressed {@code block} of stored data using {@code
     * bitPos} as an index into the {@code block}. The inflated result stored
     * in {@code output}.
     * @param block compressed data
     * @param bitPos reference type containing bit position within compressed data
     * @param output inflated data
     */
    private static void readStored(InflateBuffer block, int[] bitPos, InflateBuffer output)
    {
        // Same alignment as checkStored, which has already bounded the length against the input.
        int bytePos = ((bitPos[0] + 7) & (~7)) >> 3;

        // STORED block lengths are stored in little endian order
        int     h  = block.byteAt(bytePos++) & 0x000000FF;
        int     l  = block.byteAt(bytePos++) & 0x000000FF;
        // E.g. bytes 0x10 then 0x01 give a length of 16 + 256 = 272.
        int length = h + 256 * l;
        // Skips the two complement bytes.
        bytePos += 2;

        output.copyFrom(block, bytePos, length);

        // The next block starts at the byte after the copied data.
        bitPos[0] = (bytePos + length) << 3;
    }

    /**
     * Inflates an fixed compressed {@code block} of stored data using {@code
     * bitPos} as an index into the {@code block}. The inflated result stored
     * in {@code output}.
     * @param block compressed data
     * @param bitPos reference type containing bit position within compressed data
     * @param output inflated data
     * @throws InflateException if the compressed data is malformed
     */
    private static void readFixed(InflateBuffer block, int[] bitPos, InflateBuffer output)
        throws InflateException
    {
        // Fixed blocks use predefined code tables instead of reading them from the input.
        HuffmanCode literalTree = FixedLiteralTree.create();
        HuffmanCode distanceTree = FixedDistanceTree.create();

        decodeSymbols(block, bitPos, output, literalTree, distanceTree);
    }

    /**
     * Inflates an dynamic compressed {@code block} of stored data using {@code
     * bitPos} as an index into the {@code block}. The inflated result stored
     * in {@code output}.
     * @param block compressed data
     * @param bitPos reference type containing bit position within compressed data
     * @param output inflated data
     * @throws InflateException if the compressed data is malformed
     */
    private static void readDynamic(InflateBuffer block, int[] bitPos, InflateBuffer output)
        throws InflateException
    {
        HuffmanCode[] trees = new HuffmanCode[2];
        // Reads both code tables from the block header and advances bitPos past them.
        HuffmanTableBuilder.build(block, bitPos, trees);

        HuffmanCode    literalTree = trees[0];
        HuffmanCode   distanceTree = trees[1];

        decodeSymbols(block, bitPos, output, literalTree, distanceTree);
    }

    /**
     * Inflates the Huffman coded symbols in {@code block} until the end of
     * block symbol is read.
     * @param block {@link InflateBuffer} input data with bits encoded as a combination of
     * literals and back references
     * @param bitPos bit position within {@code block}
     * @param output data inflated from the contents of {@code block}
     * @param literalTree the literal length tree
     * @param distanceTree offset distance tree
     * @throws InflateException if the compressed data is malformed
     */
    private static void decodeSymbols(InflateBuffer block, int[] bitPos, InflateBuffer output,
                                      HuffmanCode literalTree, HuffmanCode distanceTree)
        throws InflateException
    {
        for (;;)
        {
            int symbol = literalTree.decode(block, bitPos);
            // 256 marks the end of the block.
            if (symbol == 256)
            {
                return;
            }
            else if (symbol < 0 || symbol > 255)
            {
                // length of repetition
                int length = HuffmanTableBuilder.decodeLength(block, bitPos, symbol);

                // offset distance tree
                int distance = HuffmanTableBuilder.decodeDistance(block, bitPos, distanceTree);

                // A back reference must point into output already produced, so a distance of 0 or
                // one beyond the output is rejected.
                if (length < 0 || distance <= 0 || output.size() < distance)
                {
                    String message = String.format("[%s] Bad back reference (length '%d', distance '%d') at the bit index '%d'.",
                                                   DeflateDecoder.class.getSimpleName(), length, distance, bitPos[0]);
                    throw new InflateException(message);
                }

                copyFromWindow(length, distance, output);
            }
            else
            {
                // literal block, use the symbol as the value
                output.writeByte(symbol);
            }
        }
    }

    /**
     * Appends {@code length} bytes from {@code distance} bytes back to {@code output}.
     * @param length the number of bytes to copy
     * @param distance the number of bytes previous to the end of {@code output} to begin copying
     * @param output {@link InflateBuffer} the data to append the copied data
     */
    private static void copyFromWindow(int length, int distance, InflateBuffer output)
    {
        int    size = output.size();
        // Copied into a separate array because the source window is the output itself.
        byte[] dest = new byte[length];

        // When j reaches the old end it wraps back, so a length longer than the distance repeats,
        // e.g. "ab" with distance 2 and length 5 appends "ababa".
        for (int i = 0, j = size - distance; i < length; ++i, ++j)
        {
            if (size <= j) { j = size - distance; }
            dest[i] = output.byteAt(j);
        }

        output.append(dest);
    }
}
