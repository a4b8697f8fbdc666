/*
 * Vertical linear layout whose smoothScrollToPosition runs CenterSmoothScroller, which computes
 * the scroll distance from the child's centre instead of snapping to an edge.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

import wheat.lang.text.util.FormatLog;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CenterLayoutManager(Context context) {
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        super(context, 1, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State xVar, int position) {
        // A new scroller is made per call; the state argument is not used.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The returned distance is a value FormatLog.middle derives from the parent's box
            // bounds minus the child's centre, e.g. a child spanning 100 to 300 has centre 200;
            // snapPreference is ignored.
            return FormatLog.middle(boxEnd, boxStart, 2, boxStart) - ((viewEnd - viewStart) / 2 + viewStart);
        }

    }

}
