/*
 * Checks that the launcher activity starts with the expected application, map view and layer
 * overlay, offline tiles, free account level and background service.
 */
package com.dorlero.MapItFast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapItFastMobileTest {
    @Test
    public void startsToTheMainScreenWithTheOfflineMapAndItsItemsOverlay() {
        MapItFastMobile activity = TestApp.start().get();
        assertTrue(activity.getApplication() instanceof MapItFastApp);
        assertSame(activity, MapItFastMobile.getAppContext());
        MapView map = activity.findViewById(R.id.mapView);
        assertSame(map, activity.mapHolder.mapView);
        assertTrue(map.getOverlays().contains(activity.mapHolder.layerOverlay));
        // With the data connection off, osmdroid takes tiles only from local sources and does not
        // download them.
        assertFalse(map.useDataConnection());
        assertSame(MapItFastMobile.AccountLevel.FREE, activity.accountLevel);
        assertTrue(activity.backgroundService != null);
    }
}
