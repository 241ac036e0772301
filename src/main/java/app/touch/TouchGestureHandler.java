/*
 * Turns a view's raw touch events into pinch-scale, drag and fling callbacks on a TouchListener.
 * Each event goes first to a ScaleGestureDetector, whose internal listener forwards finite scale
 * factors with their focus point, and then through a state machine. That state machine tracks one
 * active pointer, its last position, whether the slop distance has been crossed, and a
 * VelocityTracker that lives from the press until the release or cancel. Drags are reported as
 * deltas from the last reported position, and a release after dragging reports a fling when the
 * faster axis reaches the minimum fling velocity.
 */
package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Handles multi-touch, velocity and drag interactions of a view
 */
class TouchGestureHandler {
    private final ScaleGestureDetector scaleDetector;
    private TouchListener listener;
    /**
     * Both values come from ViewConfiguration, scaled for the display; minFlingVelocity is in
     * pixels per second.
     */
    private final float minFlingVelocity, touchSlop;

    // Drag tracking state
    private float lastX, lastY;
    private boolean dragging;
    /**
     * -1 means no pointer is active; at the end of each event the id is turned into
     * activePointerIndex, with pointer id 0 used when none is active.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;

    TouchGestureHandler(final Context context, final TouchListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, getListener());
        final ViewConfiguration vc = ViewConfiguration.get(context);
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.touchSlop = vc.getScaledTouchSlop();
        this.listener = listener;
    }

    /**
     * If the stored index does not fit this event and getX throws, the position of the event's
     * first pointer is used instead.
     */
    private float getActivePointerX(final MotionEvent ev) {
        try { return ev.getX(activePointerIndex); } catch (final Exception ex) {}
        return ev.getX();
    }

    private float getActivePointerY(final MotionEvent ev) {
        try { return ev.getY(activePointerIndex); } catch (final Exception ex) {}
        return ev.getY();
    }

    /**
     * An internal listener for onScale touch events. This is registered with
     * the existing scaling gesture.
     */
    private ScaleGestureDetector.OnScaleGestureListener getListener() {
        return new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                // Inform owner of changes
                final float scaleFactor = detector.getScaleFactor();
                // A non-finite factor is skipped, and returning false tells the detector the event
                // was not consumed, so it keeps measuring the change from the earlier span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
            }
        };
    }

    private boolean processTouch(final MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        // Touch down, i.e. a new touch event
        case MotionEvent.ACTION_DOWN:
            // A new gesture makes the first pointer active, obtains a fresh tracker and clears the
            // drag state.
            activePointerId = ev.getPointerId(0);
            velocityTracker = VelocityTracker.obtain();
            if (null != velocityTracker) {
                velocityTracker.addMovement(ev);
            }
            lastX = getActivePointerX(ev);
            lastY = getActivePointerY(ev);
            dragging = false;
            break;

        // Lifting finger, could be end-of-drag or start-of-fling    
        case MotionEvent.ACTION_UP:
            activePointerId = -1;
            final float vX, vY;
            // A fling is considered only after a drag, with the release point added to the tracker
            // and velocities computed in pixels per second.
            if (dragging && null != velocityTracker) {
                lastX = getActivePointerX(ev);
                lastY = getActivePointerY(ev);

                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);

                vX = velocityTracker.getXVelocity();
                vY = velocityTracker.getYVelocity();

                final float vAbs = Math.max(Math.abs(vX), Math.abs(vY));
                if (vAbs >= minFlingVelocity) {
                    // Velocities are passed negated: for example, vX = -1200 and vY = 300 give
                    // vAbs = 1200, and if that reaches minFlingVelocity, onFling receives 1200 and
                    // -300.
                    listener.onFling(lastX, lastY, -vX, -vY);
                }
            }
            // The tracker is recycled on every release, whether or not a drag happened.
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;

        // A finger raised while others remain on the screen    
        case MotionEvent.ACTION_POINTER_UP:
            final int pointerIndex = PointerUtils.getPointerIndex(ev.getAction());
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                lastX = ev.getX(newPointerIndex);
                lastY = ev.getY(newPointerIndex);
            }
            break;
            
        // Movement event    
        case MotionEvent.ACTION_MOVE:
            // Fetch the position of the active pointer
            final float x = getActivePointerX(ev);
            final float y = getActivePointerY(ev);
            final float dx = x - lastX;
            final float dy = y - lastY;

            // Need to cross the slop boundary before we're dragging
            if (!dragging) {
                final double dV = Math.sqrt(dx * dx + dy * dy);
                if (dV >= touchSlop) {
                    dragging = true;
                }
            }

            // Only respond to drags once the slop boundary has been exceeded
            if (dragging) {
                listener.onDrag(dx, dy);
                lastX = x;
                lastY = y;

                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
            }
            break;

        // Gesture cancelled    
        case MotionEvent.ACTION_CANCEL:
            activePointerId = -1;
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }

        // Track the index of the active pointer (pointer id 0 when none is active)
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouchEvent(final MotionEvent ev) {
        // The scale detector sees every event before the drag logic, so a pinch also moves the
        // drag state; an IllegalArgumentException from either is swallowed, and the event is still
        // reported as handled.
        try {
            scaleDetector.onTouchEvent(ev);
            return processTouch(ev);
        } catch (final IllegalArgumentException ex) {
        }
        return true;
    }
}
