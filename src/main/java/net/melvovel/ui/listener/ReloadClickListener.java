/*
 * Reloads the browser activity's WebView when clicked, but only if the activity's BrowserOption
 * allows refresh.
 */
package net.melvovel.ui.listener;

import android.view.View;

import com.calnolor.wheat.wdui.ui.BrowserActivity;

public class ReloadClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public ReloadClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With refresh false, a click does nothing.
        if (activity.browserOption.refresh) {
            activity.webView.reload();
        }
    }
}
