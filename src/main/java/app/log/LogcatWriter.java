/*
 * Writer that buffers characters and sends each completed line to the Android debug log under the
 * given tag; a newline, flush or close emits the pending text, and empty lines are never logged.
 */
package app.log;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogcatWriter extends Writer {

    private final String tag;

    private StringBuilder buffer = new StringBuilder(128);

    public LogcatWriter(String tag) {
        this.tag = tag;
    }

    private void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] chars, int start, int length) {
        for (int i = 0; i < length; i++) {
            char ch = chars[start + i];
            // The newline itself is dropped, while a carriage return stays in the buffer.
            if (ch == '\n') {
                flushLine();
            } else {
                buffer.append(ch);
            }
        }
    }
}
