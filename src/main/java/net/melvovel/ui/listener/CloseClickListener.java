/*
 * Finishes the browser activity when clicked, closing it straight away instead of going back a
 * step.
 */
package net.melvovel.ui.listener;

import android.view.View;

import com.calnolor.wheat.wdui.ui.BrowserActivity;

public class CloseClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public CloseClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
