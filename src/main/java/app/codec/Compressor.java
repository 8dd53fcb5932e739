/*
 * Turns strings into zlib-compressed bytes and back with java.util.zip, draining Deflater and
 * Inflater output in 256-byte chunks into a growing ByteArrayOutputStream. Both directions use the
 * platform default charset, so deflate followed by inflate gives back the same text.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 字符串压缩
 *
 */
public class Compressor {
    /**
     * Returns null instead of throwing when the bytes are not valid zlib data or stop before the
     * stream ends.
     */
    public static String inflate(byte[] bytes) {
        Inflater deCompresser = new Inflater();
        deCompresser.setInput(bytes);
        // chunk buffer; the output stream grows as needed
        byte[] buf = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
        // decompress the data
        try {
            while (!deCompresser.finished()) {
                int len = deCompresser.inflate(buf);
                // Without this check finished() would stay false and the loop would never exit on
                // truncated input.
                if (len == 0 && (deCompresser.needsInput() || deCompresser.needsDictionary())) {
                    // incomplete input can never finish
                    return null;
                }
                bos.write(buf, 0, len);
            }
            return bos.toString();
        } catch (DataFormatException e) {
            return null;
        } finally {
            deCompresser.end();
        }
    }

    public static byte[] deflate(String source) {
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(source.getBytes());
        // finish() marks the input as complete; without it finished() never turns true and the
        // loop below would not end.
        compresser.finish();

        byte[] buf = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);

        while (!compresser.finished()) {
            int len = compresser.deflate(buf);
            bos.write(buf, 0, len);
        }
        compresser.end();

        return bos.toByteArray();
    }
}
