/*
 * Sends one status request and reports a single code to the listener. The code is the station's
 * response byte, or 100 plus the error type on failure, whichever arrives first.
 */
package app.clock;

import java.io.IOException;

/**
 * Asks the station for its programming statistics; the listener gets the response code
 * (0 = read) or a failure code.
 */
public class StationStatusQuery extends Transaction {
    private final StatusListener listener;
    private boolean finished = false;

    public StationStatusQuery(StatusListener listener) {
        this.listener = listener;
    }

    private void finish(int state) {
        // The flag limits the listener to one call when both a response and a failure arrive.
        if (finished) return;
        finished = true;
        cancel();
        if (listener != null) listener.onStatusResult(this, state);
    }

    @Override
    public void run() {
        MessageBuffer request = new MessageBuffer();
        request.protocol = 1;
        request.messageType = 0x18;
        request.writeShort(link.getCount());
        send(request);
    }

    @Override
    public void fail(int errorType) {
        finish(100 + errorType);
    }

    @Override
    public void onReceive(MessageBuffer response) {
        // Any other message is not the status response and is ignored.
        if (response.protocol != 1 || response.messageType != 0x98) return;
        try {
            clearState();
            finish(response.readByte() & 0xFF);
        } catch (IOException e) {
            // An unreadable response reports 105, the same code that fail(5) gives.
            finish(105);
        }
    }
}
