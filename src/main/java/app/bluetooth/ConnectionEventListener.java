package app.bluetooth;

/**
 * Receives the press (1) and release (0) events MonitorThread decodes from a clicker.
 */
public interface ConnectionEventListener {
    void onStateEvent(int state);
}
