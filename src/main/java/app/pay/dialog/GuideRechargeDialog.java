/*
 * Dialog offering a jump to coin purchase. Its confirm slot is labelled cancel and only closes,
 * while its cancel slot carries the go-to-recharge label and opens PurchaseCoinActivity for a
 * logged-in user.
 */
package app.pay.dialog;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.base.ConfirmDialog;
import app.login.LoginManager;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.pay.PurchaseCoinActivity;

import com.alipay.sdk.app.PayResultActivity;

public class GuideRechargeDialog extends ConfirmDialog {

  public GuideRechargeDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  public void initViews() {
    super.initViews();
  }

  @Override
  public String getConfirmText() {
    return PayResultActivity.Utils.getString(R.string.txt_cancel);
  }

  @Override
  public String getCancelText() {
    return PayResultActivity.Utils.getString(R.string.txt_go_to_recharge);
  }

  @Override
  public String getTitle() {
    return PayResultActivity.Utils.getString(R.string.txt_guide_recharge_coin);
  }

  @Override
  public void onConfirm() {
    dismiss();
  }

  @Override
  public void onCancel() {
    // Dismissing first closes the dialog on both branches; a user who is not logged in only gets a
    // warning logged and no screen opens.
    dismiss();
    if (!LoginManager.instance.isLogin(getContext())) {
      Logger.warn("GuideRechargeDialog", "user is not login");
      return;
    }
    Logger.info("GuideRechargeDialog", "go to PurchaseCoinActivity");
    Intent intent = new Intent(getContext(), PurchaseCoinActivity.class);
    getContext().startActivity(intent);
  }
}
