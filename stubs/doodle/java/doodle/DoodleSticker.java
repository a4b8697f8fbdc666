/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle;

import doodle.brush.DoodleSelectable;

/** A selectable item with a handle that scales and turns it (text and picture items). */
public abstract class DoodleSticker implements DoodleSelectable {
    /** True while a drag that began on the handle is scaling the item. */
    public boolean scaling;

    /** True when the point (picture coordinates) is on the scaling handle. */
    public abstract boolean containsPoint(float x, float y);
}
