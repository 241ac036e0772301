package callbacks;

/**
 * Receives the result of opening the Bluetooth connection to a spray logger unit.
 */
public interface ConnectionCallback {
    void onConnectionResult(String deviceName, boolean result, boolean showErrors);
}
