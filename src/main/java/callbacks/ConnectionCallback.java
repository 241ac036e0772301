package callbacks;

/**
 * Receives the result of opening the Bluetooth connection to a spray logger unit.
 */
public interface ConnectionCallback {
    void onConnectionResult(String deviceAddress, boolean result, boolean showErrors);
}
