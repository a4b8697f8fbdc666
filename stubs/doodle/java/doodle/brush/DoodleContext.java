/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.brush;

/** The drawing surface as the listener sees it: the view hands itself over once it has a size. */
public interface DoodleContext {
}
