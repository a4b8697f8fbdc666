package cn.mivovia.elephantclip.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.login.LoginManager;
import app.toast.ToastView;
import app.ui.mine.MineFragment;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.session.bean.UserData;
import cn.mivovia.elephantclip.ui.setting.SettingActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import host.Phone;
import stubserver.StubServer;
import wechat.WeChatApp;

/** Sign-in from the Mine tab through WeChat and the stand-in server, and sign-out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity main;
    private MineFragment mine;

    /** Launches the app as a visitor, agrees to the privacy dialog and opens the Mine tab. */
    private void openMine() {
        // Every test begins with a visitor, so sign-in is the only change of user.
        main = Phone.bootToMain();
        ((ViewGroup) main.mBottomBar).getChildAt(2).performClick();
        // Index 2 matches the bottom-bar child tapped above. The fragment list and the bar are
        // assumed to keep the same order.
        mine = (MineFragment) main.mFragments.get(2);
        // The placeholder name marks the visitor state. The sign-out checks below compare against
        // the same text.
        assertEquals(main.getString(R.string.get_server_user_data), mine.nameText.getText().toString());
    }

    /** Taps the name, as a visitor does, and opens the sign-in screen that Mine asked for. */
    private SignInActivity openSignIn() {
        Phone.tap(mine.nameText);
        // Waits up to 2000 ms for Mine to start the sign-in screen.
        return Phone.follow(main, SignInActivity.class, 2000);
    }

    @Test
    public void signInShowsTheUserOnMineAndSignOutReturnsToTheVisitor() throws Exception {
        openMine();
        // Kept so the test can show that sign-in produced a different user and that sign-out
        // returns to this one.
        String visitorId = LoginManager.instance.getUserData().userId;
        SignInActivity signIn = openSignIn();
        signIn.wechatLogin.performClick();
        // A finishing screen is the sign that the WeChat round trip is over. The result code is
        // read only after that.
        assertTrue(Phone.waitUntil(signIn::isFinishing, 5000));
        assertEquals(SignInActivity.RESULT_SIGN_IN, shadowOf(signIn).getResultCode());
        // Robolectric does not pass results between activities on its own, so the test hands this
        // one to Main. It sends no data intent.
        shadowOf(main).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), null);
        // The condition never holds, so this just lets 300 ms of queued work run before Mine is
        // read.
        Phone.waitUntil(() -> false, 300);

        UserData user = LoginManager.instance.getUserData();
        assertTrue(LoginManager.instance.isLogin(main));
        assertNotEquals(visitorId, user.userId);
        assertEquals(user.userName, mine.nameText.getText().toString());
        assertEquals("ID:" + user.userId, mine.idText.getText().toString());
        assertEquals(View.VISIBLE, mine.idText.getVisibility());
        assertEquals(String.valueOf(user.videoNum), mine.videoNumText.getText().toString());
        assertEquals(String.valueOf(user.picNum), mine.picNumText.getText().toString());
        // Formatted with the user's own df, so the comparison does not depend on how many decimals
        // the coins have.
        assertEquals(user.df.format(user.aiCoin), mine.coinText.getText().toString());
        // The WeChat account is shared with the payment tests, which may have made it VIP.
        assertEquals("1".equals(user.vipType), !main.getString(R.string.vip_expire_desc_default)
                .equals(mine.vipEndText.getText().toString()));
        // A literal, not a string resource, so a change of wording in the app breaks this line.
        assertEquals("登录成功", ToastView.getInstance().messageView.getText().toString());

        // Settings, from the icon on Mine's title bar: sign out.
        Phone.tap(main.findViewById(R.id.btn_back_image_back));
        SettingActivity settings = Phone.follow(main, SettingActivity.class, 2000);
        assertEquals(View.VISIBLE, settings.viewLogout.getVisibility());
        settings.viewLogout.performClick();
        // Sign-out is asynchronous. The stored isVisitor flag turning true is the signal that it
        // has finished.
        assertTrue(Phone.waitUntil(() -> PayResultActivity.Utils.getBoolean("isVisitor"), 5000));

        // On "loginOut" Main signs the visitor in again before Mine clears the stored user, so the
        // stored user may be either; what follows holds in both orders.
        assertFalse(LoginManager.instance.isLogin(main));
        assertEquals(main.getString(R.string.get_server_user_data), mine.nameText.getText().toString());
        assertEquals("0", mine.coinText.getText().toString());
        assertNotEquals(View.VISIBLE, mine.idText.getVisibility());
        // Sign-out also sends Main back to its first tab.
        assertEquals(0, main.mVpContent.getCurrentItem());
        // The next request carries the visitor's headers; the signed-in user's token is refused.
        LoginManager.UserInfoHttpEvent next = new LoginManager.UserInfoHttpEvent();
        // These are the headers the app would send now, put to the server directly.
        JSONObject asVisitor = userInfo(next.getUserId(), next.getUserToken());
        assertEquals(visitorId, asVisitor.getJSONObject("data").getString("userId"));
        assertTrue(asVisitor.getJSONObject("data").getBooleanValue("visitor"));
        // The refusal comes back as a code in the body. An error status would make getInputStream
        // throw instead.
        assertEquals(StubServer.NOT_SIGNED_IN, userInfo(user.userId, user.userToken).getIntValue("code"));
    }

    /** The backend's answer to the user-info request sent with these headers. */
    private static JSONObject userInfo(String userId, String userToken) throws Exception {
        // Uses the same service path as the app's own event, so it hits the endpoint the app uses.
        HttpURLConnection request = (HttpURLConnection) new URL(Phone.server().baseUrl()
                + new LoginManager.UserInfoHttpEvent().getServiceUrl()).openConnection();
        request.setRequestProperty("userId", userId);
        request.setRequestProperty("userToken", userToken);
        try (InputStream in = request.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aDeclinedSignInStaysOnTheSignInScreenWithAToast() {
        openMine();
        SignInActivity signIn = openSignIn();
        // Set before the tap, because the answer applies only to the next sign-in.
        WeChatApp.answerNextSignInWith(WeChatApp.CANCELLED);
        signIn.wechatLogin.performClick();
        // The screen stays open, so the attempt's end is detected by its task being cleared.
        assertTrue(Phone.waitUntil(() -> signIn.signInViewModel.signInTask == null, 5000));

        assertFalse(signIn.isFinishing());
        assertEquals(signIn.getString(R.string.login_failed_string), ToastView.getInstance().messageView.getText().toString());
        assertFalse(LoginManager.instance.isLogin(main));
        assertEquals(main.getString(R.string.get_server_user_data), mine.nameText.getText().toString());
    }
}
