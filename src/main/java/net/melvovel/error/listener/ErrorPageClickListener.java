/*
 * Opens UniversalErrorActivity from the usage activity, passing only the mode extra -1001.
 */
package net.melvovel.error.listener;

import android.content.Intent;
import android.view.View;

import com.calnolor.wheat.wdui.ui.UniversalErrorActivity;
import com.calnolor.wheat.wdui.usage.UsageActivity;

public class ErrorPageClickListener implements View.OnClickListener {
    public final UsageActivity activity;

    public ErrorPageClickListener(UsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Start The Universal Error Page
        Intent intent = new Intent(activity, UniversalErrorActivity.class);
        // No icon, title or text extras are sent, unlike in CustomErrorClickListener.
        intent.putExtra("KEY_MODE", -1001);
        activity.startActivity(intent);
    }
}
