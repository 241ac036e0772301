package com.dorlero.MapItFast.Tools;

/**
 * Hand-rolled URL percent-encoder: escapes spaces, reserved URL characters
 * and characters above U+0080 as '%' followed by two hex digits.
 */
public class UrlEncoder {

    public static String encode(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (needsEncoding(c)) {
                out.append('%');
                char first = toHexDigit(c / 16);
                char second = toHexDigit(c % 16);
                out.append(first);
                out.append(second);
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
