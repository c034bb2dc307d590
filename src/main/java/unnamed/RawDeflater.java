/*
 * Compresses bytes as raw DEFLATE data at the default level. Passing nowrap true in createDeflater
 * leaves out the zlib header and checksum.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

class RawDeflater {
    /**
     * Compress input byte array using raw deflate algorithm
     */
    public static byte[] deflate(byte[] input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater deflater = createDeflater();
        DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater);
        dos.write(input, 0, input.length);
        dos.close();
        // close finishes the stream but leaves a Deflater supplied by the caller open, so end
        // frees its native memory.
        deflater.end();
        return out.toByteArray();
    }

    private static Deflater createDeflater() {
        return new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    }
}
