package com.calvodex.passtrix.framework.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the server class of this name.
 */
public class PasstrixCryptoUtil {

    /**
     * Reads the whole stream, refusing one longer than the limit.
     */
    public static byte[] safeToByteArray(InputStream in, long limit) throws IOException {
        byte[] bytes = in.readNBytes((int) Math.min(Integer.MAX_VALUE - 8, limit + 1));
        if (bytes.length > limit) {
            throw new IOException("Stream is longer than " + limit + " bytes");
        }
        return bytes;
    }
}
