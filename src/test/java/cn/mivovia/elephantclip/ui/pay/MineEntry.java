package cn.mivovia.elephantclip.ui.pay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;


import app.login.LoginManager;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.session.SignInActivity;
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
        MainActivity main = Phone.bootToMain();
        ((ViewGroup) main.mBottomBar).getChildAt(2).performClick();
        // A visitor's first tap only leads to SignInActivity; the entry's own screen opens on the
        // second tap.
        Phone.tap(main.findViewById(entryId));
        SignInActivity signIn = Phone.follow(main, SignInActivity.class, 2000);
        signIn.findViewById(R.id.sign_in_wechat).performClick();
        // The wait needs both the sign-in screen closing and the login being recorded before the
        // entry is tapped again.
        assertTrue(Phone.waitUntil(() -> signIn.isFinishing() && LoginManager.instance.isLogin(main), 5000));
        Phone.tap(main.findViewById(entryId));
        return Phone.follow(main, screen, 2000);
    }
}
