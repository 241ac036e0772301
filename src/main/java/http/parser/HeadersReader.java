/*
 * Reads HTTP header lines from a buffered source until an empty line and collects them into okhttp
 * Headers. All lines draw on one shared length budget.
 */
package http.parser;

import java.io.IOException;

import okhttp3.Headers;

import okio.BufferedSource;

public final class HeadersReader {
    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }

    private final BufferedSource source;
    private long headerLimit;

    public HeadersReader(BufferedSource source) {
        this.source = source;
        // 256 KiB shared by all header lines
        headerLimit = 262144;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            // The empty line that ends the header block is consumed but not added.
            if (line.length() == 0) break;
            builder.addLenient$okhttp(line);
        }
        return builder.build();
    }

    public final String readLine() throws IOException {
        String line = source.readUtf8LineStrict(headerLimit);
        // The budget shrinks by each line's length. For example, after a 100-character line the
        // next line may be at most 262044 characters; past the limit, readUtf8LineStrict throws.
        headerLimit -= line.length();
        return line;
    }

}
