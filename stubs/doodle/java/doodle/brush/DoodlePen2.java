/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.brush;

/** A pen kind; the concrete pens are {@link cn.hzw.doodle.DoodlePen}. */
public interface DoodlePen2 {
}
