/*
 * Shows short custom toasts near the top of the screen through one lazily created shared instance.
 * The toast view is inflated once and reused, while each message cancels the previous toast and
 * builds a new Toast around that view.
 */
package app.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;

/**
 * 共用的toast方法
 *
 */

public class ToastView {
  public static ToastView instance;

  public View contentView;
  public TextView messageView;

  public Toast toast;

  public static ToastView getInstance() {
    if (instance == null) {
      instance = new ToastView();
    }
    return instance;
  }

  public final void initView(Activity activity) {
    contentView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.layout_toast, null);
    contentView.setBackgroundResource(R.drawable.bg_loading_toast);
    messageView = contentView.findViewById(R.id.id_message);
  }

  /**
   * The string is resolved through the activity before showMessage's null check, so activity must
   * not be null here.
   */
  public void showResMessage(Activity activity, int redId) {
    String msg = activity.getString(redId);
    showMessage(activity, msg);
  }

  public void showMessage(Activity activity, String msg) {
    if (activity == null) {
      Logger.error("ToastView", "activity is null");
      return;
    }
    // Messages that CommonUtil.isEmpty rejects are logged and dropped instead of shown.
    if (CommonUtil.isEmpty(msg)) {
      Logger.error("ToastView", "msg is empty");
      return;
    }
    cancel();
    if (contentView == null) {
      initView(activity);
    }
    if (messageView != null) {
      messageView.setText(msg);
      toast = new Toast(activity.getApplicationContext());
      // Vertical offset of dp_11 from the top edge, converted to pixels by the resources.
      int oy = (int) activity.getResources().getDimension(R.dimen.dp_11);
      toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, oy);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(contentView);
      toast.show();
    }
  }

  public void cancel() {
    if (toast != null) {
      toast.cancel();
    }
  }

}
