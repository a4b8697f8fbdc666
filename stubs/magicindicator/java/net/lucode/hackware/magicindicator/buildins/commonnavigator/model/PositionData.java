/*
 * Stand-in for MagicIndicator's PositionData, which no registry serves. Written for this
 * project: the bounds of one title and of its content (its text), in navigator coordinates.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Unlike the library's, this class lacks height() and the centre helpers.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }
}
