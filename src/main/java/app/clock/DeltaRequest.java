/*
 * Asks for the records whose time lies between a start time and the moment the request is built,
 * using collect mode 7.
 */
package app.clock;

/**
 * Collect mode 7: the records from a time up to now.
 */
public class DeltaRequest extends Codec {
    private final Timestamp since;

    public DeltaRequest(Timestamp since) {
        // A null start falls back to new Timestamp().
        this.since = since != null ? since : new Timestamp();
    }

    @Override
    protected byte mode() {
        return 7;
    }

    @Override
    protected void writeParameters(MessageBuffer request) {
        request.writeTime(since);
        // The end time is taken when toBuffer writes the parameters, not when the task is created.
        request.writeTime(Timestamp.now());
    }

    @Override
    public String describe() {
        return "since " + since;
    }
}
