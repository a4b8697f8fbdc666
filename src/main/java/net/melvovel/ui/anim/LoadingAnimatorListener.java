/*
 * On each animation frame, passes the animator's current integer value to LoadingView.updateArcs,
 * then asks the view to redraw.
 */
package net.melvovel.ui.anim;

import android.animation.ValueAnimator;

import com.calnolor.wheat.wdui.widget.LoadingView;

public class LoadingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LoadingView loadingView;

    public LoadingAnimatorListener(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; any other value type fails this cast.
        int animatedValue = (Integer) animation.getAnimatedValue();
        // postInvalidate schedules the redraw and can also be called from off the UI thread.
        LoadingView.updateArcs(loadingView, animatedValue);
        // Refresh The UI View
        loadingView.postInvalidate();
    }
}
