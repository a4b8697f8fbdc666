package cn.mivovia.elephantclip.ui.pay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowDialog;

import app.login.LoginManager;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.session.SignInActivity;
import cn.mivovia.elephantclip.ui.splash.SplashActivity;
import host.Phone;

/** Test helper: the user starts the app, opens the Mine tab and taps one of its entries. */
public final class MineEntry {

    private MineEntry() {
    }

    /**
     * Splash, then Main as a visitor; the Mine entry asks for a sign-in first, done with WeChat on
     * SignInActivity; the second tap opens the screen.
     */
    public static <T extends Activity> T openSignedIn(int entryId, Class<T> screen) {
        Phone.server();
        MainActivity main = Phone.follow(Phone.start(SplashActivity.class, null), MainActivity.class, 20000);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_agree).performClick();
        ((ViewGroup) main.mBottomBar).getChildAt(2).performClick();
        long tapped = System.currentTimeMillis();
        main.findViewById(entryId).performClick();
        SignInActivity signIn = Phone.follow(main, SignInActivity.class, 2000);
        signIn.findViewById(R.id.sign_in_wechat).performClick();
        assertTrue(Phone.waitUntil(() -> signIn.isFinishing() && LoginManager.instance.isLogin(main), 5000));
        // Mine drops a tap within half a second (wall clock) of the last one; a person takes longer.
        Phone.waitUntil(() -> System.currentTimeMillis() - tapped > 500, 2000);
        main.findViewById(entryId).performClick();
        return Phone.follow(main, screen, 2000);
    }
}
