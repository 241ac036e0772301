package callbacks;

/**
 * Asked to connect to the spray logger unit with the given MAC address.
 */
public interface ConnectionStateListener {
    void connect(String mac);
}
