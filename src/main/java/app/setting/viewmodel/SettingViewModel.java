/*
 * Starts and cancels the settings screen's two background tasks, sign-out and WeChat share. Each
 * start creates a fresh task and keeps it in a field, and cancelAllTask cancels whatever the
 * fields hold, so only the latest task of each kind is cancelled.
 */
package app.setting.viewmodel;

import android.app.Activity;

import net.melvovel.proxy.BaseViewModel;
import app.setting.share.ShareListener;
import app.toast.ToastView;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.session.task.SignOutTask;
import cn.mivovia.elephantclip.ui.setting.bean.ShareType;
import cn.mivovia.elephantclip.ui.setting.task.WeChatShareTask;

public class SettingViewModel extends BaseViewModel {
  public WeChatShareTask shareTask;
  public SignOutTask signOutTask;

  /**
   * 退出登录: SignOutTask posts "loginOut" when the request ends.
   */
  public void startSignOutTask() {
    signOutTask = new SignOutTask();
    signOutTask.startAsync();
  }

  /**
   * 微信分享: failures are shown by WeChatShareListener.
   */
  public void startWeChatShareTaskAsync(Activity activity, ShareType shareType) {
    shareTask = new WeChatShareTask(activity, shareType, new WeChatShareListener());
    shareTask.startAsync();
  }

  /**
   * A field stays null until its task is first started, hence the checks.
   */
  public void cancelAllTask() {
    if (shareTask != null) {
      shareTask.cancel();
    }
    if (signOutTask != null) {
      signOutTask.cancel();
    }
  }

  public class WeChatShareListener implements ShareListener {

    /**
     * Logs code and message, then shows the message as a toast on the given activity.
     */
    @Override
    public void shareFailed(Activity activity, int error, String message) {
      Logger.error("SettingViewModel", "WeChatShareListener shareFailed code = " + error + " ,message" + message);
      ToastView.getInstance().showMessage(activity, message);
    }
  }

}
