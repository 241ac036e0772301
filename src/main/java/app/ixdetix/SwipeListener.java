/*
 * Turns one touch gesture on a view into a swipe direction by comparing where the finger went down
 * and came up, then calls one of four swipe methods. Up and down show or hide the application's
 * dashboard, while left and right do nothing unless overridden.
 */
package app.ixdetix;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorlero.MapItFast.MapItFastMobile;

public class SwipeListener implements View.OnTouchListener {

    private MapItFastMobile activity;
    /**
     * Position of the last ACTION_DOWN in the view's pixels, kept between calls until the matching
     * ACTION_UP.
     */
    private float downX, downY, upX, upY;

    /**
     * valnoToDashboard may be null, and then the swipe is ignored.
     */
    public void swipeUp()
    {
        ValnoToDashboard dash = activity.valnoToDashboard;
        if(null != dash)
        {
            dash.showDashboard();
        }
    }
    public void swipeDown()
    {
        ValnoToDashboard dash = activity.valnoToDashboard;
        if(null != dash)
        {
            dash.hideDashboard();
        }
    }
    public void swipeLeft()
    {
        // No-op by default
    }
    public void swipeRight()
    {
        // No-op by default
    }

    public SwipeListener(MapItFastMobile activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Returning true on ACTION_DOWN lets the view keep delivering the rest of the
                // gesture, including ACTION_UP.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are down minus up: x moving from 300 to 150 gives deltaX 150 and
                // swipeRight; y moving from 500 to 300 gives deltaY 200 and swipeUp.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // Minimum swipe distance
                final int SWIPE_MIN_DISTANCE = 100;

                // Check left and right swipes
                if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        swipeLeft();
                        return true;
                    }
                    if (deltaX > 0) {
                        swipeRight();
                        return true;
                    }
                } else {
                    // The 100 minimum is in raw view pixels, and a move of exactly 100 does not
                    // count.
                    Log.i("MapItFast Gesture", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + SWIPE_MIN_DISTANCE);
                }

                // Reached only when the horizontal move was 100 pixels or less, so a diagonal
                // passing both thresholds counts as left or right.
                if (Math.abs(deltaY) > SWIPE_MIN_DISTANCE) {
                    // down or up
                    if (deltaY < 0) {
                        swipeDown();
                        return true;
                    }
                    if (deltaY > 0) {
                        swipeUp();
                        return true;
                    }
                } else {
                    Log.i("MapItFast Gesture", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + SWIPE_MIN_DISTANCE);
                    return false;
                }

                return false;
            }
        }

        // Move, cancel and other actions are not consumed.
        return false;

    }
}
