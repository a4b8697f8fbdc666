/*
 * Shows or hides the fragment's VIP badge according to App.vipEnabled.
 */
package app.ui.home;

import android.view.View;

import cn.mivovia.elephantclip.application.App;

public class VipVisibilityUpdater implements Runnable {

    public final HomeFragment fragment;

    public VipVisibilityUpdater(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void run() {
        // 0 and 8 are Android's View.VISIBLE and View.GONE.
        int visibility = App.vipEnabled ? 0 : 8;
        View vipCenter = fragment.mVipCenter;
        // Nothing happens while the badge view is not bound.
        if (vipCenter != null) {
            vipCenter.setVisibility(visibility);
        }
    }
}
