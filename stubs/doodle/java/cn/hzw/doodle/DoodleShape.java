/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package cn.hzw.doodle;

/** What a drag draws: a free line, a filled rectangle, a filled circle, or a filled lasso. */
public enum DoodleShape {
    /** A line along the finger. */
    HAND_WRITE,
    /** A filled rectangle from the press point to the finger. */
    FILL_RECT,
    /** A filled circle around the press point; a tap gives a dot of the pen's width. */
    FILL_CIRCLE,
    /** The area the finger goes round, closed and filled. */
    LASSO
}
