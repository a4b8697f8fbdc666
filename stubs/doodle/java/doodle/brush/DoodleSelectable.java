/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle.brush;

import android.graphics.PointF;

/** An item that can be selected, moved, turned and sized after it was drawn. */
public interface DoodleSelectable extends DoodleLayer {

    PointF getPosition();

    float getItemRotate();

    void setItemRotate(float rotate);

    float getScale();

    float getAlpha();

    void setScale(float scale);

    void moveTo(float x, float y);

    void setSize(float size);

    float getPenSize();

    void setSelected(boolean selected);

    /** True when the point (picture coordinates) falls on the item. */
    boolean hitTest(float x, float y);
}
