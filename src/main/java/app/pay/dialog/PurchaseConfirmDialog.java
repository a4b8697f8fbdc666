/*
 * Dialog asking the user to confirm a purchase, with a title built at show time from the message
 * field and its tail drawn in red. The confirm slot just closes, while the cancel slot closes and
 * then forwards to ConfirmListener.onCancel.
 */
package app.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import app.base.ConfirmDialog;

import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

public class PurchaseConfirmDialog extends ConfirmDialog {
  /**
   * Formatted into the confirm string when show runs, so set it before calling show.
   */
  public String message;
  public ConfirmListener listener;

  public PurchaseConfirmDialog(@NonNull Context context, ConfirmListener listener) {
    super(context);
    this.listener = listener;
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
    return PayResultActivity.Utils.getString(R.string.txt_purchase_cancel);
  }

  @Override
  public void onConfirm() {
    dismiss();
  }

  @Override
  public void onCancel() {

    dismiss();

    // Requires the listener passed to the constructor to be non-null.
    listener.onCancel();
  }

  @Override
  public void show() {
    super.show();
    String tip = PayResultActivity.Utils.getString(R.string.txt_purchase_confirm_msg, message);
    SpannableStringBuilder spanText = new SpannableStringBuilder(tip);
    // Colors from index 8 to the end; the formatted tip must be at least 8 characters long, or
    // setSpan throws.
    spanText.setSpan(
        new ForegroundColorSpan(Color.RED), 8, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    titleView.setText(spanText);
  }

  @Override
  public String getTitle() {
    // Left empty because show replaces the title view text with the styled tip.
    return "";
  }

  public interface ConfirmListener {
    void onCancel();
  }
}
