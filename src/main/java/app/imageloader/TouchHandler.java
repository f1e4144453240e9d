/*
 * Turns raw MotionEvents into drag, fling and, where supported, scale callbacks on a DragListener.
 * create picks an implementation by SDK level. Below Eclair it uses a single-pointer handler, and
 * below Froyo one that follows an active pointer id across multi-touch. Otherwise it uses one that
 * also feeds a ScaleGestureDetector. Each subclass adjusts pointer selection or scale detection,
 * then defers to the base drag and fling logic.
 */
package app.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchHandler {
    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * Must be set before events arrive; create assigns it.
     */
    public DragListener listener;

    public interface DragListener {

        public void onDrag(float dx, float dy);

        /**
         * startX and startY are the last touch position; the velocities are in pixels per second
         * with their signs reversed.
         */
        public void onFling(float startX, float startY, float velocityX, float velocityY);

        public void onScale(float scaleFactor, float focusX, float focusY);
    }

    public static TouchHandler create(Context context, DragListener listener) {
        TouchHandler handler;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            handler = new BaseTouchHandler(context);
        } else if (sdk < Build.VERSION_CODES.FROYO) {
            handler = new PointerTouchHandler(context);
        } else {
            handler = new ScaleTouchHandler(context);
        }
        handler.listener = listener;

        return handler;
    }

    private static class BaseTouchHandler extends TouchHandler {

        public final float minFlingVelocity;
        public final float touchSlop;

        public float lastX;
        public float lastY;

        public VelocityTracker velocityTracker;
        public boolean dragging;

        public BaseTouchHandler(Context context) {
            ViewConfiguration config = ViewConfiguration.get(context);

            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            touchSlop = config.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Because the action is not masked, ACTION_POINTER_DOWN and ACTION_POINTER_UP match no
            // case here; subclasses handle them before calling this.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastX = getX(ev);
                    lastY = getY(ev);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    float x = getX(ev);
                    float y = getY(ev);
                    float dx = x - lastX;
                    float dy = y - lastY;

                    // Dragging starts once the straight-line distance from the last recorded point
                    // reaches touchSlop. With a slop of 8, a move of (6, 6) gives about 8.49 and
                    // starts the drag.
                    if (!dragging) {
                        dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    // Until dragging starts, lastX and lastY stay at the down point, so the first
                    // onDrag delivers all the movement made so far.
                    if (dragging) {
                        listener.onDrag(dx, dy);

                        lastX = x;
                        lastY = y;

                        if (null != velocityTracker) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (dragging && null != velocityTracker) {
                        lastX = getX(ev);
                        lastY = getY(ev);

                        velocityTracker.addMovement(ev);
                        // 1000 gives the velocity in pixels per second, the same unit as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();

                        // A fling fires if either axis reaches the minimum. The velocities are
                        // negated, so a leftward swipe of -1200 px/s is reported as 1200.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }

                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }

            return true;
        }

        public float getX(MotionEvent ev) {
            return ev.getX();
        }

        public float getY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class PointerTouchHandler extends BaseTouchHandler {

        /**
         * Id of the pointer that drives dragging; INVALID_POINTER_ID when no gesture is active.
         */
        public int pointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * Index of the active pointer in the current event, refreshed before each super call so
         * getX and getY read that pointer.
         */
        public int pointerIndex = 0;

        public PointerTouchHandler(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Masking strips the pointer index bits, so pointer-up events are recognized whichever
            // finger lifted.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // The index of the lifting pointer is held in the action's pointer-index bits;
                    // it is 1 when the second finger lifts.
                    int pointerIndex =
                            (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == this.pointerId) {
                        // The active pointer went up; switch to the other one
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        // Switching to the other of the first two pointers and resetting lastX and
                        // lastY to its position keeps the next drag delta from jumping.
                        this.pointerId = ev.getPointerId(newIndex);
                        lastX = ev.getX(newIndex);
                        lastY = ev.getY(newIndex);
                    }
                    break;
                }
            }
            // Falls back to pointer id 0 when no pointer is active; findPointerIndex returns -1
            // for an id that is not in the event.
            int pointerIndex = ev.findPointerIndex(
                    pointerId != MotionEvent.INVALID_POINTER_ID ? pointerId : 0);
            this.pointerIndex = pointerIndex;
            return super.onTouchEvent(ev);
        }

        @Override
        public float getX(MotionEvent ev) {
            try {
                // An out-of-range index such as -1 throws, and the first pointer's X is used
                // instead.
                return ev.getX(pointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        public float getY(MotionEvent ev) {
            try {
                return ev.getY(pointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleTouchHandler extends PointerTouchHandler {

        /**
         * This initializer runs before the constructor body, so the listener is already set when
         * the detector is built from it.
         */
        public final ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleListener(this);
        public final ScaleGestureDetector detector;

        public ScaleTouchHandler(Context context) {
            super(context);

            detector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return detector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The detector sees every event before the drag and fling handling, so scaling and
            // dragging are both computed from the same events.
            detector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

}
