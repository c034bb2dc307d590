/*
 * Decodes fixed-width integers through a binary tree of adaptive bit probabilities driven by a
 * RangeDecoder. Each decoded bit picks the child node whose probability the next bit uses. reset()
 * puts the models back into RangeDecoder's initial state.
 */
package unnamed;

import java.io.IOException;

public class BitTreeDecoder
{
    short[] probs;
    int numBits;
    
    public BitTreeDecoder(final int numBits) {
        this.numBits = numBits;
        // Node indices run from 1 to (1 << numBits) - 1, so slot 0 is never used.
        this.probs = new short[1 << numBits];
    }
    
    public void reset() {
        RangeDecoder.initBitModels(this.probs);
    }
    
    public int decode(final RangeDecoder rangeDecoder) throws IOException {
        int index = 1;
        for (int i = this.numBits; i != 0; --i) {
            index = (index << 1) + rangeDecoder.decodeBit(this.probs, index);
        }
        // After numBits steps the index lies in [2^numBits, 2^(numBits+1)), and removing the
        // leading 1 gives the value. With 3 bits 1,1,0 the index goes 1, 3, 7, 14, and 14 - 8 = 6.
        return index - (1 << this.numBits);
    }
    
    // Decodes the bits least significant first.
    public int decodeReverse(final RangeDecoder rangeDecoder) throws IOException {
        int index = 1;
        int result = 0;
        for (int i = 0; i < this.numBits; ++i) {
            final int bit = rangeDecoder.decodeBit(this.probs, index);
            index = (index << 1) + bit;
            // The first bit lands in bit 0, so bits 1,1,0 give 3 here, where decode would give 6.
            result |= bit << i;
        }
        return result;
    }
    
    /**
     * Works like decodeReverse but on a caller-owned table starting at offset, which must hold
     * offset + (1 << numBits) - 1 entries.
     */
    public static int decodeReverseAt(final short[] array, final int offset, final RangeDecoder rangeDecoder, final int numBits) throws IOException {
        int index = 1;
        int result = 0;
        for (int i = 0; i < numBits; ++i) {
            final int bit = rangeDecoder.decodeBit(array, offset + index);
            index = (index << 1) + bit;
            result |= bit << i;
        }
        return result;
    }
}
