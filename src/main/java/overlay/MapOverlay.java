/*
 * Implements osmdroid's PointAccepter together with drawing and coordinate-setting methods; every
 * method body throws a NullPointerException when called.
 */
package overlay;

import android.graphics.Canvas;

import org.osmdroid.util.PointAccepter;

public class MapOverlay implements PointAccepter {
    @Override
    public void init() {
        throw null;
    }

    @Override
    public void add(long first, long second) {
        throw null;
    }

    @Override
    public void end() {
        throw null;
    }

    public void drawOverlay(Canvas canvas) {
        throw null;
    }

    public void setCoordinates(double[] coordinates) {
        throw null;
    }
}
