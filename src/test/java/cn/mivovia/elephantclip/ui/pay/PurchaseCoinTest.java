/*
 * Drives the coin purchase screen and checks it against the stub server and the payment libraries.
 * The screen is opened through the Mine tab with a signed-in user. Each test reads the coin count
 * from LoginManager's user data and compares it with the screen's mCoins label, formatted through
 * the user data's df, so the stored number and the label must agree. The shared pay helper taps
 * the confirm button, found by its text, and waits for the toast the screen shows. VipCenterTest
 * reuses it for its recharge step.
 */
package cn.mivovia.elephantclip.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.login.LoginManager;
import com.alipay.sdk.app.PayTask;
import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import host.Phone;
import stubserver.StubServer;
import wechat.WeChatApp;

/** Buying coins: the bundles of assets/coins.json, paid through WeChat or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCoinTest {

    @Test
    public void withoutAPaymentNeitherPlatformChangesTheUser() {
        PurchaseCoinActivity screen = MineEntry.openSignedIn(R.id.mine_item_btn_coin_purchase, PurchaseCoinActivity.class);
        List<String> texts = Phone.visibleTexts(screen);
        // The six texts are the coin counts and prices of the three bundles. containsAll ignores
        // their order and any other visible text, and the whole list is printed if the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("60金币", "¥6", "300金币", "¥30", "680金币", "¥68")));
        double coins = LoginManager.instance.getUserData().aiCoin;
        String shown = screen.mCoins.getText().toString();
        // The label is kept as it reads now, so the end of the test can show that two failed
        // payments changed nothing.
        assertEquals(LoginManager.instance.getUserData().df.format(coins), shown);

        // WeChat is chosen first; the WeChat app answers "cancelled".
        pay(screen, R.string.pay_params_error);
        screen.findViewById(R.id.al_pay).performClick();
        // Choosing Alipay must also deselect WeChat, so the second pay below goes through Alipay
        // and must fail in the same way.
        assertTrue(screen.mAlPay.isSelected() && !screen.mWeChatPay.isSelected());
        pay(screen, R.string.pay_params_error);

        // Both the label and the stored count must be unchanged. aiCoin is a double, so it is
        // compared within 0.001.
        assertEquals(shown, screen.mCoins.getText().toString());
        assertEquals(coins, LoginManager.instance.getUserData().aiCoin, 0.001);
    }

    @Test
    public void aRechargeThePlatformReportsPaidShowsTheNewCoinCount() {
        PurchaseCoinActivity screen = MineEntry.openSignedIn(R.id.mine_item_btn_coin_purchase, PurchaseCoinActivity.class);
        StubServer server = Phone.server();
        double coins = LoginManager.instance.getUserData().aiCoin;

        // The user pays the first bundle (¥6, 60 coins) in the WeChat app, whose server tells the
        // backend: the test's own call (the stub server's prepay id is "wx" + the order number).
        WeChatApp.answerNextPayWith(WeChatApp.OK, prepayId -> assertTrue(server.confirmPayment(prepayId.substring(2))));
        // The success toast alone does not prove that the count changed, so the label is polled
        // until it shows the starting count plus 60.
        pay(screen, R.string.pay_params_success);
        assertTrue(Phone.waitUntil(() -> shows(screen, coins + 60), 5000));

        // The same through Alipay, whose order string names the order.
        screen.findViewById(R.id.al_pay).performClick();
        PayTask.answerNextWith(Collections.singletonMap("resultStatus", "9000"), orderInfo -> {
            // For Alipay the order number is read from the out_trade_no parameter of the order
            // string. If that parameter is missing, find() returns false and the assertion fails
            // inside the callback.
            Matcher order = Pattern.compile("&out_trade_no=([^&]+)").matcher(orderInfo);
            assertTrue(order.find() && server.confirmPayment(order.group(1)));
        });
        pay(screen, R.string.pay_params_success);
        // The two 60-coin bundles add up, so the label must reach the starting count plus 120.
        assertTrue(Phone.waitUntil(() -> shows(screen, coins + 120), 5000));
    }

    private static boolean shows(PurchaseCoinActivity screen, double coins) {
        // Formats the expected count with the same df the screen uses, so the comparison does not
        // depend on how df renders a double.
        return LoginManager.instance.getUserData().df.format(coins).equals(screen.mCoins.getText().toString());
    }

    /** Taps "confirm pay" and waits for the answer the screen shows. */
    public static void pay(PurchaseCoinActivity screen, int answer) {
        // Clearing the recorded toasts lets the wait below see only a toast that follows this tap.
        ShadowToast.reset();
        ArrayList<View> button = new ArrayList<>();
        // The button is found by its localized label rather than by an id. get(0) takes the first
        // matching view and throws if none matches.
        screen.getWindow().getDecorView().findViewsWithText(button, screen.getString(R.string.confirm_pay),
                View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertTrue(Phone.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // The toast's appearance only shows that one was shown. Its message is read from the
        // message view of ToastView's singleton.
        assertEquals(screen.getString(answer), ToastView.getInstance().messageView.getText().toString());
    }
}
