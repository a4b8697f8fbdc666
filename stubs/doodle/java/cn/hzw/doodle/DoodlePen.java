/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package cn.hzw.doodle;

import doodle.CopyState;
import doodle.brush.DoodlePen2;

/** The pens. NONE draws nothing: a drag then moves the picture. */
public enum DoodlePen implements DoodlePen2 {
    BRUSH, COPY, TEXT, BITMAP, NONE;

    private CopyState copyState;

    /** The copy pen's source point (one per process); null for the other pens. */
    public synchronized CopyState c() {
        if (this != COPY) {
            return null;
        }
        if (copyState == null) {
            copyState = new CopyState();
        }
        return copyState;
    }
}
