package app.clock;

/**
 * Sent when a station has no open transaction left: a "bye" control message that lets the link
 * finish. No answer is expected.
 */
public class HeartbeatTransaction extends Transaction {

    public HeartbeatTransaction() {
        super();
    }

    @Override
    public void run() {
        MessageBuffer bye = new MessageBuffer();
        bye.protocol = 0;
        bye.messageType = 0x0D;
        send(bye);
        cancel();
    }

    @Override
    public void onReceive(MessageBuffer response) {
    }

    @Override
    protected boolean closesLink() {
        return true;
    }
}
