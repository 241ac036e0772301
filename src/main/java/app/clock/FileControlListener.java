package app.clock;

/**
 * Receives the result of a file control command: state 1 succeeded, delay is the hold-off in
 * seconds the station asked for.
 */
public interface FileControlListener {
    void onFileControl(FileControlCommand command, int state, int delay);
}
