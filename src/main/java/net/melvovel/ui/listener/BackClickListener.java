/*
 * Sends a click to the browser activity's onBackPressed, so the button acts exactly like the
 * system back action.
 */
package net.melvovel.ui.listener;

import android.view.View;

import com.calnolor.wheat.wdui.ui.BrowserActivity;

public class BackClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public BackClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
