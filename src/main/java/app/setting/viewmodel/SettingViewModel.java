package app.setting.viewmodel;

import android.app.Activity;

import app.mvvm.BaseViewModel;
import app.setting.share.ShareListener;
import app.toast.ToastView;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.session.task.SignOutTask;
import cn.mivovia.elephantclip.ui.setting.task.WeChatShareTask;

public class SettingViewModel extends BaseViewModel {
  public WeChatShareTask shareTask;
  public SignOutTask signOutTask;

  public class WeChatShareListener implements ShareListener {

    @Override
    public void shareFailed(Activity activity, int error, String message) {
      // Logs the share error code and message, then shows only the message to the user.
      Logger.error("SettingViewModel", "WeChatShareListener shareFailed code = " + error + " ,message" + message);
      // ToastView skips empty or null messages, so a failure with no message shows nothing.
      ToastView.getInstance().showMessage(activity, message);
    }
  }

}
