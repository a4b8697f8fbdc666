/*
 * Runs a cold start end to end. Phone.server must be up before Phone.start launches
 * SplashActivity, and Phone.follow waits up to 20 s for Main to open. The test then checks three
 * things: the splash's three jobs ended, a visitor user exists without a login, and agreeing to
 * the privacy dialog leaves the main screen with three tabs.
 */
package cn.mivovia.elephantclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.login.LoginManager;
import com.alipay.sdk.app.PayResultActivity;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.splash.SplashActivity;
import host.Phone;

/** The start: Splash, visitor sign-in and VIP switch against the stand-in server, then Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashSignsInAVisitorThenMainShowsThreeTabs() {
        Phone.server();
        SplashActivity splash = Phone.start(SplashActivity.class, null);
        MainActivity main = Phone.follow(splash, MainActivity.class, 20000);

        assertTrue(splash.isFinishing());
        // All three completion flags must already be true by the time Main is open, not just the
        // one that led to it.
        assertTrue(splash.isVipFinished && splash.isVisitorFinished && splash.isShowTimeFinished);
        // A visitor is signed in with a user of its own, but not logged in.
        assertTrue(PayResultActivity.Utils.getBoolean("isVisitor"));
        assertFalse(LoginManager.instance.isLogin(main));
        assertNotNull(LoginManager.instance.getUserData().userId);

        // First start: the privacy dialog asks before anything else.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy != null && privacy.isShowing());
        // Agreeing is the path tested. The wait follows because the dialog may still be showing
        // when the click returns.
        privacy.findViewById(R.id.privacy_agree).performClick();
        assertTrue(Phone.waitUntil(() -> !privacy.isShowing(), 2000));

        // The texts are read only after the dialog is gone. The first assertion prints the whole
        // list on failure, so a missing tab is easy to spot.
        List<String> texts = Phone.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.tab_home)));
        assertTrue(texts.contains(main.getString(R.string.tab_works)));
        assertTrue(texts.contains(main.getString(R.string.tab_mine)));
        assertTrue(texts.contains(main.getString(R.string.home_pick_video)));
        // One fragment per tab whose title was found above.
        assertEquals(3, main.mFragments.size());
    }
}
