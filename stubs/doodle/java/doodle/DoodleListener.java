/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle;

import android.graphics.Bitmap;

import doodle.brush.DoodleContext;

/** What the drawing view tells its owner. */
public interface DoodleListener {

    /** The view has been laid out and can be configured (pen, shape, size). */
    void onContextReady(DoodleContext context);

    /**
     * The drawing changed (a stroke ended, an item came back, or the owner calls it after an undo):
     * the owner renders the mask again. {@code bitmap} is the picture under the strokes.
     */
    void onBitmapSaved(Bitmap bitmap);

    /** A touch with a drawing pen has ended (the callers log it as "draw end"). */
    void onStart();

    /** A touch with a drawing pen has begun (the callers log it as "draw start"). */
    void onFinish();
}
