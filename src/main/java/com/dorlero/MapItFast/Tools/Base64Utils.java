package com.dorlero.MapItFast.Tools;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 helpers for image data kept as Base64 text.
 */
public class Base64Utils {

    /**
     * Decodes Base64 bytes (default alphabet, line breaks allowed).
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Decodes Base64 text (default alphabet, line breaks allowed); text that is not Base64 throws
     * IOException.
     */
    public static byte[] decode(String data) throws IOException {
        if (data == null) {
            throw new IOException("No Base64 text");
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 text", e);
        }
    }

    /**
     * Encodes bytes as Base64 text; option 8 breaks the text into lines of 76 characters.
     */
    public static String encode(byte[] data, int options) throws IOException {
        if (data == null) {
            throw new IOException("No data to encode");
        }
        return Base64.encodeToString(data, (options & 8) != 0 ? Base64.DEFAULT : Base64.NO_WRAP);
    }
}
