/*
 * Callback reporting a MAC address and whether its socket opened.
 */
package app.bluetooth;

interface ConnectListener {
    void onConnectResult(String address, boolean success);
}
