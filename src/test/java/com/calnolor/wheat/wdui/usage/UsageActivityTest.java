/*
 * Starts the sample UsageActivity, clicks one of its buttons and follows the activity that button
 * launches, using Phone.follow with a 2-second limit. The error screen must show its network
 * message and its title. The browser must show its page title and its More button and load the
 * option URL into its WebView. It must also not reload when More is tapped, and finish when Close
 * is tapped.
 */
package com.calnolor.wheat.wdui.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.calnolor.wheat.wdui.ui.BrowserActivity;
import com.calnolor.wheat.wdui.ui.UniversalErrorActivity;
import host.Phone;
import wheat.wdui.lib.core.R;

/** The UI library's sample screen and the error and browser screens its three buttons open. */
@RunWith(RobolectricTestRunner.class)
public class UsageActivityTest {

    @Test
    public void errorPageShowsTheNetworkMessage() {
        Phone.server();
        UsageActivity usage = Phone.start(UsageActivity.class, null);
        usage.findViewById(R.id.btnUniversalError).performClick();
        UniversalErrorActivity error = Phone.follow(usage, UniversalErrorActivity.class, 2000);

        List<String> texts = Phone.visibleTexts(error);
        // The list of texts is passed as the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.contains(error.getString(R.string.error_activity_net_text)));
        assertTrue(texts.contains(error.getString(R.string.error_activity_title)));
    }

    @Test
    public void browserShowsItsTitleLoadsThePageAndCloses() {
        Phone.server();
        UsageActivity usage = Phone.start(UsageActivity.class, null);
        usage.findViewById(R.id.btnBrowser).performClick();
        BrowserActivity browser = Phone.follow(usage, BrowserActivity.class, 2000);

        List<String> texts = Phone.visibleTexts(browser);
        assertTrue(texts.toString(), texts.contains("示例公司官网"));
        assertTrue(texts.contains("更多"));   // no refresh for this page
        assertTrue(browser.webView.isShown());
        // Robolectric's WebView shadow records the URLs it is asked to load instead of fetching
        // them, so the last one is compared with the option's URL.
        assertEquals(browser.browserOption.url, shadowOf(browser.webView).getLastLoadedUrl());
        browser.btnMore.performClick();
        // A reload count of 0 shows that More did not act as a refresh.
        assertEquals(0, shadowOf(browser.webView).getReloadInvocations());
        browser.btnClose.performClick();
        assertTrue(browser.isFinishing());
    }
}
