/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.brush;

/** A pen colour; the concrete colour is {@link cn.hzw.doodle.DoodleColor}. */
public interface DoodleColor2 {

    /** The colour as ARGB. */
    int getColor();
}
