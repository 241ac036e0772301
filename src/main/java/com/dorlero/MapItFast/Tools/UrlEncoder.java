package com.dorlero.MapItFast.Tools;

import java.nio.charset.StandardCharsets;

/**
 * Hand-rolled URL percent-encoder: escapes spaces, reserved URL characters
 * and characters above U+0080 as UTF-8 bytes, each written as '%' followed
 * by two hex digits.
 */
public class UrlEncoder {

    public static String encode(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            char c = s.charAt(i);
            if (needsEncoding(c)) {
                for (byte b : new String(Character.toChars(s.codePointAt(i))).getBytes(StandardCharsets.UTF_8)) {
                    out.append('%');
                    char first = toHexDigit((b & 0xFF) / 16);
                    char second = toHexDigit((b & 0xFF) % 16);
                    out.append(first);
                    out.append(second);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static boolean needsEncoding(char c) {
        return (c > 128 || c < 0 || " %$&+,/:;=?@<>#%".indexOf(c) >= 0);
    }

    private static char toHexDigit(int n) {
        return (char) (n < 10 ? n + '0' : n + 'A' - 10);
    }
}
