package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.q.d.o;

import d.b.a.a.FormatLog;

/**
 * Vertical linear layout whose smooth scroll stops with the target item centred in the list.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CenterLayoutManager(Context context) {
        super(1,false);
    }

    @Override
    public void W0(RecyclerView recyclerView, RecyclerView.x xVar, int position) {
        RecyclerView.w smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.a = position;
        X0(smoothScroller);
    }

    public static class CenterSmoothScroller extends o {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int f(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Offset that moves the item centre onto the box centre. Example: box 0..1000 and item
            // 100..300 give 500 - 200 = 300.
            return FormatLog.u(boxEnd, boxStart, 2, boxStart) - ((viewEnd - viewStart) / 2 + viewStart);
        }

    }

}
