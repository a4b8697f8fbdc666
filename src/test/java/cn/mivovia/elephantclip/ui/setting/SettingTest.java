/*
 * Tests the settings screen's update check, share and privacy entries, plus the update check that
 * Main runs at start, all against the stub server. Tests choose the version the server offers with
 * offerVersion, and noUpdateAgain resets it after each test. On the update screen, wait closes it.
 * Now queues message 328 on the settings handler, and the test waits for that message to clear
 * before checking the downloaded file. A forced update turns wait into exit and ignores Back.
 */
package cn.mivovia.elephantclip.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.download.FileDownloader;
import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.browser.BrowserActivity;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import host.Phone;
import stubserver.StubServer;
import wechat.WeChatApp;

/** Settings: the update check and its screen (also at Main's start), share, and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * JUnit builds a new instance for each test, so this is read once per test.
     */
    private final StubServer server = Phone.server();

    @After
    public void noUpdateAgain() {
        // Runs after every test, passed or failed, so that an offered version 8 or 9 does not open
        // the update screen in later tests.
        server.offerVersion(7, false);
    }

    private static String toast() {
        return ToastView.getInstance().messageView.getText().toString();
    }

    @Test
    public void aboutWithoutANewerVersionSaysSo() {
        SettingActivity settings = Phone.start(SettingActivity.class, null);
        settings.aboutApp.performClick();
        String noUpdate = settings.getString(R.string.app_update_no_update_string);
        // The instance is checked before toast() is read, so the poll does not read a message view
        // before any toast has appeared.
        assertTrue(Phone.waitUntil(() -> ToastView.instance != null && noUpdate.equals(toast()), 5000));
        // With no newer version, the check only shows a toast and starts no update screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aboutWithANewerVersionOffersItThenDownloadsTheApk() throws Exception {
        server.offerVersion(8, false);
        SettingActivity settings = Phone.start(SettingActivity.class, null);

        // Later: the screen closes and nothing is downloaded.
        settings.aboutApp.performClick();
        AppUpdateActivity update = Phone.follow(settings, AppUpdateActivity.class, 5000);
        // Version 8 appears as "0.8" on the update screen, the same name used for the APK file
        // below.
        assertTrue(update.descriptionText.getText().toString().contains("0.8"));
        assertEquals(settings.getString(R.string.app_update_wait), update.updateWaitButton.getText().toString());
        update.updateWaitButton.performClick();
        assertTrue(update.isFinishing());
        assertFalse(settings.isFinishing());
        // Choosing wait must not queue message 328.
        assertFalse(settings.handler.mainHandler.hasMessages(328));

        // Now (asked for, so offered again the same day): the APK comes from the server into the download folder.
        settings.aboutApp.performClick();
        update = Phone.follow(settings, AppUpdateActivity.class, 5000);
        update.updateNowButton.performClick();
        assertTrue(update.isFinishing());
        // Right after now is chosen, the message is queued; the next wait ends once it has been
        // handled.
        assertTrue(settings.handler.mainHandler.hasMessages(328));
        assertTrue(Phone.waitUntil(() -> !settings.handler.mainHandler.hasMessages(328), 10000));
        // The file is expected in the DCIM Camera folder, named after the version.
        File apk = new File(FileDownloader.DCIM_PATH, "Camera/elephantclip_0.8.apk");
        byte[] served;
        try (InputStream in = new URL(server.baseUrl() + "files/update.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        // Only the lengths are compared. The file must have as many bytes as the server serves for
        // files/update.apk, and that count must be above zero so an empty download cannot pass.
        assertEquals(served.length, apk.length());
    }

    @Test
    public void anOptionalUpdateAtMainsStartIsOfferedOnceADay() {
        server.offerVersion(8, false);
        MainActivity main = Phone.start(MainActivity.class, null);
        // Main runs the check itself on start, so no tap is needed to reach the update screen.
        AppUpdateActivity update = Phone.follow(main, AppUpdateActivity.class, 5000);
        update.updateWaitButton.performClick();
        assertTrue(update.isFinishing());
        assertFalse(main.isFinishing());
        // Main's answer to the next check the same day opens nothing.
        main.hasUpdate(update.updateData);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aMandatoryUpdateAtMainsStartCanOnlyExit() {
        server.offerVersion(9, true);
        MainActivity main = Phone.start(MainActivity.class, null);
        AppUpdateActivity update = Phone.follow(main, AppUpdateActivity.class, 5000);
        // A forced update relabels the wait button as exit.
        assertEquals(main.getString(R.string.app_update_exit_button), update.updateWaitButton.getText().toString());
        // Back is ignored for a forced update, so the screen stays open.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        update.updateWaitButton.performClick();
        assertTrue(update.isFinishing());
        // Exit closes both the update screen and Main.
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareToAChatSendsTheAppCardToWeChat() {
        SettingActivity settings = Phone.start(SettingActivity.class, null);
        settings.appShare.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Phone.visibleTexts(dialog).contains(settings.getString(R.string.share_wechat_moments)));
        // btn_confirm is the chat option. The scene expected below is wxsession, although the
        // dialog also lists moments.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Phone.waitUntil(() -> WeChatApp.lastShared() != null, 5000));

        assertFalse(dialog.isShowing());
        WeChatApp.Shared shared = WeChatApp.lastShared();
        // Title and description come from app resources and the link from APIStore.SHARE_URL, and
        // a thumbnail must be attached.
        assertEquals("wxsession", shared.scene);
        assertEquals(settings.getString(R.string.app_name), shared.title);
        assertEquals(settings.getString(R.string.app_share_description), shared.description);
        assertEquals(APIStore.SHARE_URL, shared.url);
        assertNotNull(shared.thumb);
    }

    @Test
    public void privacyOpensTheServersPageInTheBrowser() throws Exception {
        SettingActivity settings = Phone.start(SettingActivity.class, null);
        settings.privacyPolicy.performClick();
        BrowserActivity browser = Phone.follow(settings, BrowserActivity.class, 2000);

        String title = settings.getString(R.string.privacy_policy_string);
        assertEquals(title, browser.mActionbarTitle.getText().toString());
        String url = shadowOf(browser.webView).getLastLoadedUrl();
        assertEquals(APIStore.PRIVACY_URL, url);
        // Confirms that the privacy address points at the stub server, so the fetch below reaches
        // the test's own page.
        assertTrue(url.startsWith(server.baseUrl()));
        // What the WebView gets from that address.
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The test fetches the same address the WebView loads, and checks only the page content.
        assertTrue(page.contains("Privacy policy"));
    }
}
