package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * @ClassName BottomBarItem
 * @Description 底部菜单项: an icon and a text with a selected state
 *
 * The state is the view's selected state, which a ViewGroup passes on to its children, so the
 * layout gives the icon and the text state_selected selectors.
 */
public class BottomBarItem extends LinearLayout {

    public BottomBarItem(Context context) {
        super(context);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setSelected passes the state on to the child views. Nothing changes visibly unless their
     * drawables use state_selected.
     */
    public void setStatus(boolean selected) {
        setSelected(selected);
    }

    /**
     * Reads the same selected state that setStatus writes.
     */
    public boolean getStatus() {
        return isSelected();
    }
}
