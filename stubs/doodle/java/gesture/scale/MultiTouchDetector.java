/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package gesture.scale;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the view's touch events into taps, one-finger drags (scroll) and two-finger gestures
 * (scale), and passes them to a {@link SimpleListener}. A drag starts once the finger has moved
 * past the touch slop; after a second finger has come down nothing more is a drag or a tap until
 * all fingers are up.
 */
public class MultiTouchDetector {

    /**
     * Receives the gestures; every method does nothing by default. For two fingers the calls are
     * {@link #onScaleBegin} once when the gesture starts (and again whenever a finger joins or
     * leaves it), {@link #onScale} for each move, with the focus and the step's scale factor in
     * the detector, and {@link #onScaleEnd} at the end.
     */
    public static class SimpleListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onScrollBegin(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onScrollEnd(MotionEvent e) {
        }

        public boolean onScaleBegin(ScaleDetector detector) {
            return false;
        }

        public boolean onScale(ScaleDetector detector) {
            return false;
        }

        public void onScaleEnd(ScaleDetector detector) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    private final SimpleListener listener;
    private final int touchSlop;
    private final ScaleDetector scaleDetector = new ScaleDetector();
    private MotionEvent downEvent;
    private float lastX, lastY;
    private boolean scrolling, scaling, multiTouched;

    public MultiTouchDetector(Context context, SimpleListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                scrolling = false;
                scaling = false;
                multiTouched = false;
                return listener.onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouched = true;
                if (scrolling) {
                    scrolling = false;
                    listener.onScrollEnd(event);
                }
                scaling = true;
                scaleDetector.begin(event, -1);
                listener.onScaleBegin(scaleDetector);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    scaleDetector.update(event);
                    listener.onScale(scaleDetector);
                } else if (!multiTouched && downEvent != null) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!scrolling) {
                        if (Math.hypot(x - downEvent.getX(), y - downEvent.getY()) < touchSlop) {
                            return true;
                        }
                        scrolling = true;
                        listener.onScrollBegin(event);
                    }
                    listener.onScroll(downEvent, event, lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (scaling) {
                    if (event.getPointerCount() - 1 < 2) {
                        scaling = false;
                        listener.onScaleEnd(scaleDetector);
                    } else {
                        scaleDetector.begin(event, event.getActionIndex());
                        listener.onScaleBegin(scaleDetector);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scaling) {
                    scaling = false;
                    listener.onScaleEnd(scaleDetector);
                }
                if (scrolling) {
                    scrolling = false;
                    listener.onScrollEnd(event);
                } else if (!multiTouched) {
                    listener.onSingleTapUp(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (scaling) {
                    scaling = false;
                    listener.onScaleEnd(scaleDetector);
                }
                if (scrolling) {
                    scrolling = false;
                    listener.onScrollEnd(event);
                }
                return true;
            default:
                return false;
        }
    }
}
