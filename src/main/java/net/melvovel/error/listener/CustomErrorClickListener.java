/*
 * Opens UniversalErrorActivity from the usage activity. It passes a mode, an icon resource, and a
 * sample custom title and body text as extras under string keys.
 */
package net.melvovel.error.listener;

import android.content.Intent;
import android.view.View;

import com.calnolor.wheat.wdui.ui.UniversalErrorActivity;
import com.calnolor.wheat.wdui.usage.UsageActivity;

import net.melvovel.res.ErrorIds;

public class CustomErrorClickListener implements View.OnClickListener {
    public final UsageActivity activity;

    public CustomErrorClickListener(UsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Start The Universal Error Page
        Intent intent = new Intent(activity, UniversalErrorActivity.class);
        // -1999 is a different mode from the -1001 sent by ErrorPageClickListener; the receiving
        // activity interprets it.
        intent.putExtra("KEY_MODE", -1999);
        intent.putExtra("KEY_ICON", ErrorIds.error2);
        intent.putExtra("KEY_TITLE", "自定义标题");
        // The embedded newline puts the sample body on two lines.
        intent.putExtra("KEY_TEXT", "自定义内容\n可以自己换行");
        activity.startActivity(intent);
    }
}
