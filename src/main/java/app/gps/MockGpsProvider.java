package app.gps;

import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

/**
 * Registers and removes a LocationManager test provider under one name. setLocationManager must be
 * called before addMockProvider, which uses the manager with no null check.
 */
public class MockGpsProvider {
    private LocationManager locationManager;
    private boolean providerAdded = false;
    private boolean mockEnabled = false;
    private String providerName = null;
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
        // Only a changed status is sent, and only while mocking is enabled. mockStatus updates
        // either way, so a status set while disabled is not sent again after enabling.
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
     * XOR of every character, cut to a byte. Example: "AB" gives 0x41 ^ 0x42 = 0x03. Characters
     * above 0xFF lose their high bits.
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
            // With no name, or mocking already off, the system is untouched. The finally block
            // still resets every field.
            if ((providerName == null) || (providerName.isEmpty()) || (!mockEnabled)) {
                Log.d("BlueGPS", "Mock provider already disabled: " + providerName);
            } else {
                LocationProvider testProvider0 = locationManager.getProvider(providerName);
                if (testProvider0 != null)
                    new StringBuilder().append("Mock provider: ").append(testProvider0.getName()).append(" ").append(testProvider0.getPowerRequirement()).append(" ").append(testProvider0.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                mockEnabled = false;
                // Only a provider that this class enabled is disabled. The clear and remove calls
                // run either way.
                if (providerAdded) {
                    Log.d("BlueGPS", "disabling Mock provider: " + providerName);
                    locationManager.setTestProviderEnabled(providerName, false);
                }
                LocationProvider testProvider1 = locationManager.getProvider(providerName);
                if (testProvider1 != null)
                    new StringBuilder().append("Mock provider: ").append(testProvider1.getName()).append(" ").append(testProvider1.getPowerRequirement()).append(" ").append(testProvider1.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                locationManager.clearTestProviderEnabled(providerName);
                LocationProvider testProvider2 = locationManager.getProvider(providerName);
                if (testProvider2 != null)
                    new StringBuilder().append("Mock provider: ").append(testProvider2.getName()).append(" ").append(testProvider2.getPowerRequirement()).append(" ").append(testProvider2.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                locationManager.clearTestProviderStatus(providerName);
                locationManager.removeTestProvider(providerName);
                LocationProvider testProvider3 = locationManager.getProvider(providerName);
                if (testProvider3 != null)
                    new StringBuilder().append("Mock provider: ").append(testProvider3.getName()).append(" ").append(testProvider3.getPowerRequirement()).append(" ").append(testProvider3.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                Log.d("BlueGPS", "removed mock GPS");
            }
        } catch (SecurityException e) {
            Log.e("BlueGPS", "Error while enabling Mock Mocations Provider", e);
        } finally {
            // Runs even after a SecurityException, so the object is always left ready for a new
            // add.
            providerName = null;
            mockEnabled = false;
            providerAdded = false;
            mockStatus = 0;
        }
    }

    public void addMockProvider(String providerName0, boolean testProvider) {
        try {
            if ((providerName0 == null) || (providerName0.isEmpty())) {
                // nothing to set up without a provider name
            } else {
                // Switching to a different name first tears down the old provider, which also
                // nulls providerName before it is replaced.
                if (!providerName0.equals(providerName)) {
                    removeMockProvider();
                    providerName = providerName0;
                }
                if (!mockEnabled) {
                    LocationProvider testProvider_set = locationManager.getProvider(providerName);
                    // A provider already registered under this name is removed before adding. An
                    // IllegalArgumentException from that removal is logged and ignored.
                    if (testProvider_set != null) {
                        new StringBuilder().append("Mock provider: ").append(testProvider_set.getName()).append(" ").append(testProvider_set.getPowerRequirement()).append(" ").append(testProvider_set.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName));
                        try {
                            locationManager.removeTestProvider(providerName);
                        } catch (IllegalArgumentException e) {
                            Log.d("BlueGPS", "unable to remove current provider Mock provider: " + providerName);
                        }
                    }
                    // Looked up after the removal. Null means no provider of this name remains,
                    // which forces enabling below.
                    LocationProvider testProvider_init = locationManager.getProvider(providerName);
                    // No network, cell or cost. Requires satellites and supports altitude, speed
                    // and bearing. Power 2 is Criteria.POWER_MEDIUM and accuracy 1 is
                    // Criteria.ACCURACY_FINE.
                    locationManager.addTestProvider(
                            providerName, false, true, false, false,
                            true, true, true, 2,
                            1);
                    if ((testProvider) || (testProvider_init == null)) {
                        Log.d("BlueGPS", "enabling Mock provider: " + providerName);
                        locationManager.setTestProviderEnabled(providerName, true);
                        // Records that this class enabled it, so removeMockProvider disables it.
                        providerAdded = true;
                    }
                    mockEnabled = true;
                } else {
                    Log.d("BlueGPS", "Mock provider already enabled: " + providerName);
                }
                LocationProvider testProvider_test = locationManager.getProvider(providerName);
                if (testProvider_test != null)
                    Log.e("BlueGPS", new StringBuilder().append("Mock provider: ").append(testProvider_test.getName()).append(" ").append(testProvider_test.getPowerRequirement()).append(" ").append(testProvider_test.getAccuracy()).append(" ").append(locationManager.isProviderEnabled(providerName)).toString());
            }
        } catch (SecurityException e) {

            Log.e("BlueGPS", "Error while enabling Mock Mocations Provider", e);
            // A SecurityException at any step tears down whatever was registered and resets the
            // fields.
            removeMockProvider();
        }
    }
}
