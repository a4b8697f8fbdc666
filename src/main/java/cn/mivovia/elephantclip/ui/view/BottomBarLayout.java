/*
 * setViewPager joins the tabs to a ViewPager. It collects the direct BottomBarItem children in
 * order, and each item's position in that list is its page number. Children of other types are
 * skipped and do not use up an index. Call it after the children exist, because items added later
 * are not picked up.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName BottomBarLayout
 * @Description 底部导航栏: a row of BottomBarItem tabs tied to a ViewPager
 *
 * The n-th BottomBarItem child stands for page n. A tap on it shows that page; a page change
 * selects its item.
 */
public class BottomBarLayout extends LinearLayout {

    public final List<BottomBarItem> items = new ArrayList<>();
    public ViewPager viewPager;

    public BottomBarLayout(Context context) {
        super(context);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call re-collects the items and replaces their click listeners. It adds a page-change
     * listener to the given pager every time.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        items.clear();
        collectItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false jumps to the page with no smooth scroll. The pager's
                    // onPageSelected then selects the matching item.
                    viewPager.setCurrentItem(index, false);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectItem(position);
            }
        });
        // Sets the first selection here, because the page listener only reacts to later page
        // changes.
        selectItem(pager.getCurrentItem());
    }

    private void collectItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                items.add((BottomBarItem) child);
            }
        }
    }

    /**
     * Example: with 3 items, position 1 selects item 1 and clears items 0 and 2. A position
     * outside the list, such as -1, leaves every item unselected.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setStatus(i == position);
        }
    }
}
