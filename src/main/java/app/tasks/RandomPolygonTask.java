/*
 * Feeds synthetic square tracks into polygon overlays, one location at a time, as if a device were
 * walking them. doInBackground runs two rounds. Each round creates a PolygonOverlay for the
 * current project and publishes it, so onProgressUpdate makes it the active drawing and adds it to
 * the map layer. The round then sends every polygon vertex as a Location with a 50 ms pause and
 * stops the overlay. onPostExecute clears the active drawing.
 */
package app.tasks;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.TrackControl;
import com.dorlero.MapItFast.Settings2;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

public class RandomPolygonTask extends AsyncTask<MapItFastMobile, PolygonOverlay, MapItFastMobile> {

    MapItFastMobile mobile;
    /**
     * When true, each location update is followed by a 50 ms sleep; nothing in this class sets it
     * to false.
     */
    boolean sleepEnabled = true;

    /**
     * Builds a closed square from a random start within latitude -80..80 and longitude -150..150,
     * taking points-1 steps of 0.005 degrees each up, right, down and left. For points=250 that
     * gives 1 + 4*249 = 997 coordinates and a square 1.245 degrees on a side. Coordinates are
     * (x=longitude, y=latitude).
     */
    private static org.locationtech.jts.geom.Polygon createRandomPolygon(int points) {
        double startLatitude = (Math.random() * (80.0 - -80.0)) + -80.0;
        double startLongitude = (Math.random() * (150.0 - -150.0)) + -150.0;

        GeometryFactory geometryFactory = new GeometryFactory();               // create an empty geometry factory to get point, line, polygon next

        List<Coordinate> geometryPoints = new ArrayList<>();

        // points-1 to account for a final point (latitude, longitude) equal to the starting point


        //set the starting geometry point
        geometryPoints.add(new Coordinate(startLongitude, startLatitude));

        double latitude = startLatitude;
        double longitude = startLongitude;

        // now go up
        for (int j = 1; j < points; j++) {
            latitude += 0.005;
            geometryPoints.add(new Coordinate(longitude, latitude));
        }

        //now go right
        for (int j = 1; j < points; j++) {
            longitude += 0.005;
            geometryPoints.add(new Coordinate(longitude, latitude));

        }

        //now go down
        for (int j = 1; j < points; j++) {
            latitude -= 0.005;
            geometryPoints.add(new Coordinate(longitude, latitude));
        }

        //now go left
        for (int j = 1; j < points; j++) {
            longitude -= 0.005;
            geometryPoints.add(new Coordinate(longitude, latitude));
        }

        // Adding and subtracting 0.005 repeatedly can drift slightly from the start in floating
        // point, so the exact start is appended when it differs; createPolygon needs a closed ring
        // and would reject an open one.
        if (latitude != startLatitude || longitude != startLongitude) {
            geometryPoints.add(new Coordinate(startLongitude, startLatitude));
        }
        org.locationtech.jts.geom.Coordinate [] coord = {};

        coord  = geometryPoints.toArray(coord);

        return geometryFactory.createPolygon(coord);
    }

    @Override
    protected MapItFastMobile doInBackground(MapItFastMobile... params) {

        MapItFastMobile activity = params[0];

        this.mobile = params[0];

        for (int j = 0; j < 2; j++) {
            PolygonOverlay po = new PolygonOverlay("AGT_DBTEST", "",  activity.currentProject.localProjectId, Settings2.selectedFormName, activity, Settings2.autoSavePolysWhenMapping);
            // Published so that onProgressUpdate runs on the main thread.
            publishProgress(po);

            Log.e("MapItFast", "CreateRandomPolygon Start " + j);
            org.locationtech.jts.geom.Polygon polygon = createRandomPolygon(250);

            Log.e("MapItFast", "CreateRandomPolygon End");

            int i = 0;

            // Vertices are sent in ring order, including the closing point, and each is stamped
            // with the current time.
            while (i < polygon.getNumPoints()) {
                Coordinate point = polygon.getCoordinates()[i];
                Location testLocation = new Location("TestProvider");
                testLocation.setLatitude(point.y);
                testLocation.setLongitude(point.x);
                testLocation.setTime(System.currentTimeMillis());
                po.updateLocation(testLocation, activity);
                i++;

                if (sleepEnabled) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        // An interrupt restores the interrupt flag and ends the run early, leaving
                        // the current overlay without its STOP state.
                        Thread.currentThread().interrupt();
                        return activity;
                    }
                }
            }

            po.setState(TrackControl.TrackState.STOP, activity);

            try {
                // A 2-second pause between rounds; an interrupt during this pause is ignored.
                Thread.sleep(2000);
            } catch (InterruptedException exception) {
            }
        }

        return activity;
    }


    @Override
    protected void onPostExecute(final MapItFastMobile result) {
        mobile.mapEditOverlay.activeDrawing = null;
    }

    @Override
    protected void onProgressUpdate(PolygonOverlay... pos) {
        this.mobile.mapEditOverlay.activeDrawing = pos[0];
        this.mobile.mapHolder.layerOverlay.addItem(pos[0]);
    }
}
