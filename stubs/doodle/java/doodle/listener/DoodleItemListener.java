/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.listener;

import cn.hzw.doodle.DoodleView;

import doodle.brush.DoodleSelectable;

/** Told when an item is selected or deselected, and when a text or picture pen taps the canvas. */
public interface DoodleItemListener {

    void onItemChanged(DoodleView view, DoodleSelectable item, boolean selected);

    /** A tap at (x, y) in picture coordinates. */
    void onTap(DoodleView view, float x, float y);
}
