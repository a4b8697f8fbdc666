package core.app.main.widget;

import android.view.View;

/**
 * Passes a click on to the wrapped listener unless it comes within intervalMs of the last click
 * that was passed on, so quick repeated taps act once.
 */
public class ThrottleClickListener implements View.OnClickListener {

    public final View.OnClickListener listener;
    public final long intervalMs;
    /**
     * Starts at 0, so the first click always passes.
     */
    public long lastClickTime;

    public ThrottleClickListener(View.OnClickListener listener, View view, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // A dropped click does not update lastClickTime, so the window always runs from the last
        // click that was passed on.
        if (currentTime - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = currentTime;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
