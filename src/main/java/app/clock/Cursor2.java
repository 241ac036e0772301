/*
 * Sends a whole file to the station as a chain of request messages, each waiting for an
 * acknowledgement before the next goes out. The constructor reads the stream fully into memory.
 * run sends the first part, and onReceive advances the count of sent bytes and either sends the
 * next part or ends. Every end goes through finish, which reports once.
 */
package app.clock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a file to the station in parts (file download). The filter is asked after every
 * acknowledged part and told the end: 0 sent, otherwise the failure code.
 */
public class Cursor2 extends Transaction {
    private final CursorFilter filter;
    private final String fileName;
    private byte[] content;
    private int sent = 0;
    /**
     * Size of the part awaiting acknowledgement; sent grows by it only when the station confirms.
     */
    private int pending = 0;
    private boolean finished = false;

    public Cursor2(CursorFilter filter, InputStream input, String fileName) {
        this.filter = filter;
        this.fileName = fileName;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) > 0) out.write(chunk, 0, n);
            content = out.toByteArray();
        } catch (IOException e) {
            // A failed read leaves content null, and run then reports state 5 without sending
            // anything.
            content = null;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    private int swath() {
        // the message must stay within the link's length limit together with its header fields
        return Math.max(64, link.getLengthLimit() - fileName.length() - 20);
    }

    private void sendPart() {
        pending = Math.min(swath(), content.length - sent);
        // Example: 2000 bytes with parts of 972 go out as 972, 972 and 56, and only the third is
        // flagged last. Empty content sends one empty part flagged last.
        boolean last = sent + pending >= content.length;
        MessageBuffer request = new MessageBuffer();
        request.protocol = 1;
        request.messageType = 0x1C;
        request.writeShort(link.getCount());
        request.writeString(fileName);
        request.writeByte((byte) 0);
        request.writeBool(last);
        request.writeLong(sent);
        byte[] part = new byte[pending];
        System.arraycopy(content, sent, part, 0, pending);
        request.writeBytes(part, pending);
        send(request);
    }

    private void finish(int state) {
        // The flag makes sure the filter hears the end once, even if a failure and a response both
        // arrive.
        if (finished) return;
        finished = true;
        cancel();
        if (filter != null) filter.onFinished(this, state);
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String describe() {
        return "FileSend(" + fileName + ")";
    }

    @Override
    public void run() {
        if (content == null) {
            finish(5);
        } else {
            sendPart();
        }
    }

    @Override
    public void fail(int errorType) {
        finish(errorType);
    }

    @Override
    public void onReceive(MessageBuffer response) {
        if (response.protocol != 1 || response.messageType != 0x9C) return;
        try {
            clearState();
            byte code = response.readByte();
            if (code != 0) {
                // Station error codes are reported shifted by 10; code 3 becomes state 13, which
                // keeps them apart from the link's own failure codes.
                finish(10 + (code & 0xFF));
                return;
            }
            sent += pending;
            if (filter != null && !filter.onProgress(this, content.length, sent)) {
                finish(8);
            } else if (sent >= content.length) {
                finish(0);
            } else {
                // The next part goes out under a fresh transaction id from the link.
                link.reassignId(this);
                sendPart();
            }
        } catch (IOException e) {
            finish(5);
        }
    }
}
