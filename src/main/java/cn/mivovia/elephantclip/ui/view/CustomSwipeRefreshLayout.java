/*
 * Keeps the pull-to-refresh layout from taking gestures that are mainly horizontal, so children
 * can handle sideways swipes. onInterceptTouchEvent records the down point; once a move passes the
 * touch slop with more horizontal than vertical travel it sets dragging and declines to intercept
 * for the rest of the gesture, while up or cancel clear the flag and other cases go to
 * SwipeRefreshLayout.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public final int touchSlop;
    /**
     * True for the rest of a gesture once it has been judged horizontal.
     */
    public boolean dragging;
    public float downX;
    public float downY;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once judged horizontal, later moves skip the superclass entirely.
                if (dragging) {
                    return false;
                }
                float y = ev.getY();
                float diffY = Math.abs(y - downY);
                float x = ev.getX();
                float diffX = Math.abs(x - downX);
                // a mainly horizontal drag is left to the children
                if (diffX > touchSlop) {
                    // With touchSlop 8, diffX 20 and diffY 5 count as horizontal, while diffX 20
                    // and diffY 30 go on to the superclass.
                    if (diffX > diffY) {
                        dragging = true;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Down, up, cancel and undecided moves still reach the superclass so it can track the
        // gesture itself.
        return super.onInterceptTouchEvent(ev);
    }
}
