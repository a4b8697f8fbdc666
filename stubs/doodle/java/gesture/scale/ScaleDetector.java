/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package gesture.scale;

import android.view.MotionEvent;

/** The state of a two-finger gesture: the focus (mid point) and how far the fingers spread. */
public class ScaleDetector {
    /** Mid point of the fingers, in view coordinates. */
    public float focusX, focusY;
    private float span, previousSpan;

    /** Spread now divided by the spread at the previous step: above 1 the fingers moved apart. */
    public float getScaleFactor() {
        return previousSpan > 0 ? span / previousSpan : 1f;
    }

    /** Starts measuring from the fingers of {@code event}, leaving out pointer {@code skip} (-1: none). */
    void begin(MotionEvent event, int skip) {
        measure(event, skip);
        previousSpan = span;
    }

    /** One step: the last spread becomes the previous one. */
    void update(MotionEvent event) {
        previousSpan = span;
        measure(event, -1);
    }

    private void measure(MotionEvent event, int skip) {
        int count = event.getPointerCount();
        int used = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            used++;
        }
        if (used == 0) return;
        focusX = sumX / used;
        focusY = sumY / used;
        float distance = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) continue;
            distance += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
        }
        span = 2 * distance / used;
    }
}
