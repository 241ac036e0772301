package app.clock;

/**
 * Per-link counters of the records received.
 */
public class ValueFactory {
    protected long records;
    protected long notifications;

    public ValueFactory() {
        records = 0;
        notifications = 0;
    }
}
