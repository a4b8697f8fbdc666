/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.brush;

import android.graphics.Canvas;

/** One item drawn on the picture: a stroke or a shape, in picture (doodle) coordinates. */
public interface DoodleLayer {

    /** Draws the item in its own colour. */
    void draw(Canvas canvas);

    /**
     * Draws the item in the solid colour {@code color} (ARGB) instead of its own, for the mask:
     * -1 is opaque white.
     */
    void drawWithAlpha(Canvas canvas, int color);

    void setColor(DoodleColor2 color);

    /** True when the item covers no area. */
    boolean isEmpty();

    /** Called when the item is taken off the canvas (undo, clear). */
    void onRemove();

    /** The picture editor's name for {@link #onRemove()}. */
    default void redo() {
        onRemove();
    }
}
