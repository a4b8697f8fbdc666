/*
 * A ViewPager that takes no part in touch handling, so pages change only when code calls
 * setCurrentItem, and the one-argument form jumps without the scroll animation.
 */
package cn.mivovia.elephantclip.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @ClassName NoScrollViewPager
 * @Description 禁止左右滑动的ViewPager; pages change only through setCurrentItem
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the touch, so a drag never turns the page.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the events to the child views of each page.
        return false;
    }

    /**
     * Switches without the scroll animation.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
