/*
 * Callback fired by both click listeners after a toggle, carrying the item's new selected state
 * and its list position.
 */
package app.pick.listener;

public interface OnMediaSelectListener {
    void onMediaSelected(boolean selected, int position);
}
