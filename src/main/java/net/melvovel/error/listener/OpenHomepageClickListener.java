/*
 * Opens BrowserActivity on a fixed sample homepage when clicked. It builds a BrowserOption with a
 * title, a URL and refresh turned off.
 */
package net.melvovel.error.listener;

import android.view.View;

import com.calnolor.wheat.wdui.model.BrowserOption;
import com.calnolor.wheat.wdui.ui.BrowserActivity;
import com.calnolor.wheat.wdui.usage.UsageActivity;

public class OpenHomepageClickListener implements View.OnClickListener {

    public final UsageActivity activity;

    public OpenHomepageClickListener(UsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrowserOption option = new BrowserOption();
        option.title = "示例公司官网";
        option.url = "https://www.baidu.com";
        // ReloadClickListener reloads only when the activity's browserOption.refresh is true.
        option.refresh = false;

        BrowserActivity.start(activity, option);
    }
}
