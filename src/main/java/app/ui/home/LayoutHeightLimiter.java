/*
 * Caps the fragment's top section at dpToPx(320.0F) pixels, checking again after every global
 * layout pass.
 */
package app.ui.home;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alipay.sdk.app.PayResultActivity;

public class LayoutHeightLimiter implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeFragment fragment;

    public LayoutHeightLimiter(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onGlobalLayout() {
        // Posting to mTop reads the height once the current layout is done; after a cap the height
        // equals the limit, so the comparison no longer changes anything.
        fragment.mTop.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.mTop.getHeight() > PayResultActivity.Utils.dpToPx(320.0F)) {
                    ViewGroup.LayoutParams layoutParams = fragment.mTop.getLayoutParams();
                    layoutParams.height = PayResultActivity.Utils.dpToPx(320.0F);
                    fragment.mTop.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
