/*
 * Feeds WebView page events back into a BrowserActivity by writing its public fields directly.
 * Loading progress drives the activity's progress bar, and the page title fills the title bar only
 * when the activity has no title of its own. The activity's progressBar must be non-null by the
 * time progress events arrive.
 */
package app.ui.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.mivovia.elephantclip.ui.browser.BrowserActivity;

import app.util.CommonUtil;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

public class BrowserChromeClient extends WebChromeClient {
    public final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        FormatLog.log("onProgressChanged, newProgress = ", newProgress, "BrowserActivity");
        activity.progressBar.setProgress(newProgress);
        // WebView reports progress from 0 to 100, so with a bar max of 100 the bar hides once the
        // page reports 100.
        if(newProgress >= activity.progressBar.getMax()) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger.info("BrowserActivity", "onReceivedTitle, title = " + title);
        if (CommonUtil.isEmpty(activity.title)) {
            activity.initTitleBar(title, true);
        }
    }
}
