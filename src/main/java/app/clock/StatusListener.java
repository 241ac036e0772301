package app.clock;

/**
 * Receives the result of a station status query: 0 read.
 */
public interface StatusListener {
    void onStatusResult(StationStatusQuery command, int state);
}
