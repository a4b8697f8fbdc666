/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle;

/**
 * Where the copy pen takes its pixels from, in picture coordinates. {@code offsetX/Y} is the
 * source point; {@code baseX/Y} and {@code anchorX/Y} hold the source and the finger at the moment
 * the pen was armed, so the source can follow the finger at a fixed distance.
 */
public class CopyState {
    public float offsetX, offsetY;
    public float baseX, baseY;
    public float anchorX, anchorY;
    /** True while the finger drags the source point itself. */
    public boolean moved;
    /** True once the distance between finger and source has been fixed. */
    public boolean armed;

    public void reset() {
        offsetX = offsetY = baseX = baseY = anchorX = anchorY = 0;
        moved = false;
        armed = false;
    }

    /** True when (x, y) lies within {@code size} of the source point. */
    public boolean isInside(float x, float y, float size) {
        return Math.hypot(x - offsetX, y - offsetY) <= size;
    }
}
