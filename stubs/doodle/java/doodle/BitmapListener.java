/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle;

import android.graphics.Bitmap;

/** Receives a rendered bitmap (the mask), or null when it could not be made. */
public interface BitmapListener {

    void onBitmapReady(Bitmap bitmap);
}
