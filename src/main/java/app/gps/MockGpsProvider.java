/*
 * Registers a named test location provider with Android's LocationManager and removes it again,
 * tracking whether it was added and enabled and which status was last sent. setLocationManager
 * must be called before either method reaches a manager call. addMockProvider first tears down any
 * provider registered under a different name. removeMockProvider resets the local state in its
 * finally block, even after a SecurityException.
 */
package app.gps;

import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class MockGpsProvider {
    private LocationManager locationManager;
    /**
     * True only when this object enabled the provider itself, so removal disables only what was
     * enabled here.
     */
    private boolean providerAdded = false;
    private boolean mockEnabled = false;
    private String providerName = null;
    /**
     * Last status applied; 0 is the value that resetMockStatus and removeMockProvider return to.
     */
    private int mockStatus = 0;

    public MockGpsProvider(float height) {
    }

    public void setLocationManager(LocationManager lm) {
        locationManager = lm;
    }

    public void resetMockStatus() {
        updateMockStatus(0, null, System.currentTimeMillis());
    }

    private void updateMockStatus(int status, Bundle extras, long time) {
        // Repeated statuses are skipped, and a new one reaches LocationManager only when a manager
        // is set and the provider is enabled; the local status updates either way.
        if (mockStatus != status) {
            Log.d("BlueGPS", "New mockStatus: " + System.currentTimeMillis() + " " + status);
            if ((locationManager != null) && (mockEnabled)) {
                locationManager.setTestProviderStatus(providerName, status, extras, time);
                new StringBuilder().append("New mockStatus notified to Location Manager: ").append(status).append(" ").append(providerName);
            }
            mockStatus = status;
        }
    }

    /**
     * Folds every character in by XOR and keeps the low 8 bits; for "AB" that is 0x41 ^ 0x42 =
     * 0x03, and an empty string gives 0.
     */
    public byte computeChecksum(String line) {
        byte sum = 0;
        for (char s : line.toCharArray()) {
            sum = (byte) (sum ^ s);
        }
        return sum;
    }

    public void removeMockProvider() {
        try {
            // With no name, or a provider not enabled here, nothing is removed, but the finally
            // block still resets the state.
            if ((providerName == null) || (providerName.isEmpty()) || (!mockEnabled)) {
                Log.d("BlueGPS", "Mock provider already disabled: " + providerName);
            } else {
                LocationProvider providerBefore = locationManager.getProvider(providerName);
                if (providerBefore != null)
                    new StringBuilder().append("Mock provider: ").append(providerBefore.getName()).append(" ").append(providerBefore.getPowerRequirement()).append(" ").append(providerBefore.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                mockEnabled = false;
                // Disables the provider only if addMockProvider enabled it.
                if (providerAdded) {
                    Log.d("BlueGPS", "disabling Mock provider: " + providerName);
                    locationManager.setTestProviderEnabled(providerName, false);
                }
                LocationProvider providerDisabled = locationManager.getProvider(providerName);
                if (providerDisabled != null)
                    new StringBuilder().append("Mock provider: ").append(providerDisabled.getName()).append(" ").append(providerDisabled.getPowerRequirement()).append(" ").append(providerDisabled.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                // The enabled and status overrides are cleared while the test provider still
                // exists, and only then is it removed.
                locationManager.clearTestProviderEnabled(providerName);
                LocationProvider providerCleared = locationManager.getProvider(providerName);
                if (providerCleared != null)
                    new StringBuilder().append("Mock provider: ").append(providerCleared.getName()).append(" ").append(providerCleared.getPowerRequirement()).append(" ").append(providerCleared.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                locationManager.clearTestProviderStatus(providerName);
                locationManager.removeTestProvider(providerName);
                LocationProvider providerRemoved = locationManager.getProvider(providerName);
                if (providerRemoved != null)
                    new StringBuilder().append("Mock provider: ").append(providerRemoved.getName()).append(" ").append(providerRemoved.getPowerRequirement()).append(" ").append(providerRemoved.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                Log.d("BlueGPS", "removed mock GPS");
            }
        } catch (SecurityException e) {
            Log.e("BlueGPS", "Error while enabling Mock Mocations Provider", e);
        } finally {
            // Runs even after a SecurityException, so a failed removal still leaves this object
            // holding no provider.
            providerName = null;
            mockEnabled = false;
            providerAdded = false;
            mockStatus = 0;
        }
    }

    public void addMockProvider(String newProviderName, boolean testProvider) {
        try {
            if ((newProviderName == null) || (newProviderName.isEmpty())) {
                // nothing to set up without a provider name
            } else {
                // A new name tears down the previous provider first, while the same name keeps the
                // current one.
                if (!newProviderName.equals(providerName)) {
                    removeMockProvider();
                    providerName = newProviderName;
                }
                // Setup runs once per name; a repeat call with the same name only logs.
                if (!mockEnabled) {
                    LocationProvider existingProvider = locationManager.getProvider(providerName);
                    if (existingProvider != null) {
                        new StringBuilder().append("Mock provider: ").append(existingProvider.getName()).append(" ").append(existingProvider.getPowerRequirement()).append(" ").append(existingProvider.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                        try {
                            // A provider already registered under this name is removed first; if
                            // the manager rejects this with IllegalArgumentException, the error is
                            // only logged and setup continues.
                            locationManager.removeTestProvider(providerName);
                        } catch (IllegalArgumentException e) {
                            Log.d("BlueGPS", "unable to remove current provider Mock provider: " + providerName);
                        }
                    }
                    // Looked up after the removal attempt; null means the name is free, which is
                    // enough on its own to enable the new provider.
                    LocationProvider remainingProvider = locationManager.getProvider(providerName);
                    // No network, cell or cost. Requires satellites and supports altitude, speed
                    // and bearing.
                    locationManager.addTestProvider(
                            providerName, false, true, false, false,
                            true, true, true, Criteria.POWER_MEDIUM,
                            Criteria.ACCURACY_FINE);
                    // The provider is enabled and marked as added here when the caller asks for a
                    // test provider or nothing remained under the name; otherwise it is registered
                    // but not enabled.
                    if ((testProvider) || (remainingProvider == null)) {
                        Log.d("BlueGPS", "enabling Mock provider: " + providerName);
                        locationManager.setTestProviderEnabled(providerName, true);
                        providerAdded = true;
                    }
                    // Set even when enabling was skipped, so removeMockProvider will still clear
                    // and remove the provider.
                    mockEnabled = true;
                } else {
                    Log.d("BlueGPS", "Mock provider already enabled: " + providerName);
                }
                LocationProvider addedProvider = locationManager.getProvider(providerName);
                if (addedProvider != null)
                    Log.e("BlueGPS", new StringBuilder().append("Mock provider: ").append(addedProvider.getName()).append(" ").append(addedProvider.getPowerRequirement()).append(" ").append(addedProvider.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName)).toString());
            }
        } catch (SecurityException e) {

            // A SecurityException, for example when the app may not mock locations, undoes the
            // partial setup through removeMockProvider.
            Log.e("BlueGPS", "Error while enabling Mock Mocations Provider", e);
            removeMockProvider();
        }
    }
}
