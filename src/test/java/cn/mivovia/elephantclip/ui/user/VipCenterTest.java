package cn.mivovia.elephantclip.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.login.LoginManager;
import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.pay.MineEntry;
import cn.mivovia.elephantclip.ui.pay.PurchaseCoinActivity;
import cn.mivovia.elephantclip.ui.pay.PurchaseCoinTest;
import cn.mivovia.elephantclip.ui.session.bean.UserData;
import host.Phone;
import stubserver.StubServer;
import wechat.WeChatApp;

/** The VIP center: the server's products, bought with recharged coins through the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest {

    @Test
    public void vipIsBoughtWithRechargedCoinsAndShortCoinsLeadToRecharge() {
        VipCenterActivity vip = MineEntry.openSignedIn(R.id.mine_item_btn_become_vip, VipCenterActivity.class);
        // The server offers three products. Monthly costs 30 coins and Yearly costs 240.
        assertTrue(Phone.waitUntil(() -> vip.mProductListAdapter.getItemCount() == 3, 5000));
        List<String> texts = Phone.visibleTexts(vip);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Monthly VIP", "30", "Yearly VIP", "240")));
        UserData before = LoginManager.instance.getUserData();
        // The user starts without VIP, so the later "1" can only come from this purchase.
        assertEquals("0", before.vipType);

        // The year costs more coins than the user has: the server refuses, the recharge guide shows.
        Dialog confirm = buy(vip, 2);
        assertTrue(Phone.visibleTexts(confirm).toString().contains("240"));
        // In this confirm dialog btn_cancel is the button that goes ahead with the purchase.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertTrue(Phone.waitUntil(() -> vip.mGuideRechargeDialog != null && vip.mGuideRechargeDialog.isShowing(), 5000));
        // In the guide dialog btn_cancel is the one that leads to recharge.
        vip.mGuideRechargeDialog.findViewById(R.id.btn_cancel).performClick();
        PurchaseCoinActivity recharge = Phone.follow(vip, PurchaseCoinActivity.class, 2000);

        // 60 coins are paid in the WeChat app, whose server tells the backend (the test's own call).
        StubServer server = Phone.server();
        // Plays the part of WeChat's server: the backend is told of the payment using the prepay
        // id minus its first two characters.
        WeChatApp.answerNextPayWith(WeChatApp.OK, prepayId -> assertTrue(server.confirmPayment(prepayId.substring(2))));
        PurchaseCoinTest.pay(recharge, R.string.pay_params_success);
        // The balance must rise by exactly 60, and nothing else may have spent coins meanwhile.
        assertTrue(Phone.waitUntil(() -> LoginManager.instance.getUserData().aiCoin == before.aiCoin + 60, 5000));
        // Closes the recharge screen so the VIP center is in front again.
        recharge.finish();

        // A month is bought with them: coins are taken, and the refreshed user shows as VIP.
        buy(vip, 0).findViewById(R.id.btn_cancel).performClick();
        assertTrue(Phone.waitUntil(() -> "1".equals(LoginManager.instance.getUserData().vipType)
                && vip.mExpireTime.getText().length() > 0, 5000));
        // For example, from 0 coins: 0 + 60 − 30 = 30. The delta allows for aiCoin being a
        // floating-point number.
        assertEquals(before.aiCoin + 60 - 30, LoginManager.instance.getUserData().aiCoin, 0.001);
        assertEquals(vip.getString(R.string.vip_new_success_tip), ToastView.getInstance().messageView.getText().toString());
        assertTrue(Phone.visibleTexts(vip).toString().contains(LoginManager.instance.getUserData().vipEndTime));
    }

    /** Selects the product at this position and taps buy; returns the confirm dialog. */
    private static Dialog buy(VipCenterActivity vip, int position) {
        vip.mProductList.findViewHolderForAdapterPosition(position).itemView.performClick();
        vip.findViewById(R.id.right_away_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The latest dialog must be this screen's own confirm dialog, not some other dialog left
        // showing.
        assertTrue(confirm == vip.mConfirmDialog && confirm.isShowing());
        return confirm;
    }
}
