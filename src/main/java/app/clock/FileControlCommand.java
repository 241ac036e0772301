/*
 * Sends one file control message naming a file and a command, then waits for the station's answer.
 * Every outcome goes through finish, which reports to the listener once. Station answers give
 * positive states, and link failures give negative ones.
 */
package app.clock;

import java.io.IOException;

/**
 * Sends a file control command (for example 13: run the named file as the new operating
 * system) and reports state 1 with the hold-off in seconds on success, another state on failure.
 */
public class FileControlCommand extends Transaction {
    private final FileControlListener listener;
    private final int command;
    private final String fileName;
    private boolean finished = false;

    public FileControlCommand(FileControlListener listener, int command, String fileName) {
        this.listener = listener;
        this.command = command;
        this.fileName = fileName;
    }

    private void finish(int state, int delay) {
        if (finished) return;
        finished = true;
        cancel();
        if (listener != null) listener.onFileControl(this, state, delay);
    }

    @Override
    public String describe() {
        return "FileControl(" + fileName + ", " + command + ")";
    }

    @Override
    public void run() {
        MessageBuffer request = new MessageBuffer();
        request.protocol = 1;
        request.messageType = 0x1E;
        request.writeShort(link.getCount());
        request.writeString(fileName);
        request.writeByte((byte) command);
        // An empty string fills the field that follows the command byte.
        request.writeString("");
        send(request);
    }

    @Override
    public void fail(int errorType) {
        // Link failures are negated, so they can't be mistaken for the positive states that
        // station answers produce.
        finish(-errorType, 0);
    }

    @Override
    public void onReceive(MessageBuffer response) {
        if (response.protocol != 1 || response.messageType != 0x9E) return;
        try {
            clearState();
            int code = response.readByte() & 0xFF;
            // The hold-off is read only when two bytes remain; a shorter answer reports 0.
            int holdOff = response.remaining() >= 2 ? response.readUnsignedShort() : 0;
            // Code 0 becomes state 1; any other code is shifted by one, so code 2 becomes 3, and 0
            // is never reported.
            finish(code == 0 ? 1 : code + 1, holdOff);
        } catch (IOException e) {
            // An answer too short to read is reported as -5.
            finish(-5, 0);
        }
    }
}
