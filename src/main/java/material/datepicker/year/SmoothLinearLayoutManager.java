package material.datepicker.year;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout behaviour is inherited unchanged; only the override below is added.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {


    public SmoothLinearLayoutManager(Context context, int orientation,
                                     boolean reverseLayout) {
        super(orientation, reverseLayout);
    }

    @Override
    public void W0(RecyclerView recyclerView, RecyclerView.x state, int position) {
        RecyclerView.w smoothScroller =
                new b.q.d.o(recyclerView.getContext()) {
                    //这里可以改变滑动速度(ms)
                    @Override
                    public float g(DisplayMetrics displayMetrics) {
                        // The value shrinks on denser screens: 100 / 160 dpi gives 0.625, and 100
                        // / 480 dpi gives about 0.208.
                        return 100f / displayMetrics.densityDpi;
                    }
                };
        smoothScroller.a = position;
        X0(smoothScroller);
    }

}
