/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package cn.hzw.doodle;

import doodle.brush.DoodleColor2;

/** A plain pen colour. */
public class DoodleColor implements DoodleColor2 {
    public final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }
}
