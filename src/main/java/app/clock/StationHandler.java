package app.clock;

/**
 * Link-level state for one physical address: writes the packets queued for it and passes the
 * messages it receives on to the connection.
 */
class StationHandler {
    /** link off-line */
    static final byte OFF_LINE = 0;
    /** link ready */
    static final byte READY = 1;
    /** link finished by the other end */
    static final byte FINISHED = 2;

    private final Connection connection;
    private final short port;
    private byte mode;
    private ElapsedTimer lastActivity;

    StationHandler(Connection connection, short port) {
        this.connection = connection;
        this.port = port;
        this.mode = OFF_LINE;
        this.lastActivity = new ElapsedTimer();
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void receive(MessageBuffer packet) {
        lastActivity.restart();
        if (packet.isFinal()) {
            mode = FINISHED;
        } else {
            mode = READY;
        }
        // a link packet without message only changes the link state
        if (packet.packetKind != 0 || packet.messageType != 0 || packet.remaining() > 0) {
            connection.dispatch(packet);
        }
        pump();
    }

    /**
     * Called on every poll; force also sends while the link is finished.
     */
    public void onTimer(boolean force) {
        if (mode != FINISHED || force) {
            pump();
        }
        // no traffic for 40 s: the link is considered off-line again
        if (lastActivity.elapsedMillis() > 40000 && mode == READY) {
            mode = OFF_LINE;
        }
    }

    public boolean isIdle() {
        return mode != READY || connection.countPackets(port) == 0;
    }

    /**
     * Writes every packet queued for this address.
     */
    public void pump() {
        MessageBuffer packet;
        while ((packet = connection.takePacket(port)) != null) {
            // every packet the app sends carries a message, so its link state is ready
            packet.linkState = 9;
            connection.write(packet);
            lastActivity.restart();
        }
    }
}
