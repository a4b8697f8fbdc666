/*
 * Dialog shown when a download cannot go ahead: its title and cancel button read a stored
 * "isLogin" flag, so guests see a login prompt and signed-in users a VIP prompt. Confirm only
 * closes it, while cancel closes it and, if LoginManager confirms a login, opens the VIP center.
 */
package app.dialog.download;

import android.content.Context;
import android.content.Intent;

import app.base.ConfirmDialog;
import app.login.LoginManager;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.user.VipCenterActivity;

import com.alipay.sdk.app.PayResultActivity;

public class UnableDownloadDialog extends ConfirmDialog {
    public UnableDownloadDialog(Context context) {
        super(context);
    }

    @Override
    public String getConfirmText() {
        return PayResultActivity.Utils.getString(R.string.ok);
    }

    @Override
    public String getCancelText() {
        // The button text and the title key off the same "isLogin" value, so the two always match
        // each other.
        return PayResultActivity.Utils.getBoolean("isLogin") ? PayResultActivity.Utils.getString(R.string.download_vip_txt) : PayResultActivity.Utils.getString(R.string.login_btn_txt);
    }

    @Override
    public String getTitle() {
        return PayResultActivity.Utils.getBoolean("isLogin") ? PayResultActivity.Utils.getString(R.string.vip_download_tips) : PayResultActivity.Utils.getString(R.string.un_login_tips);
    }

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();

        // Login is checked again here through LoginManager, not through the "isLogin" flag used
        // for the texts; a guest only gets a log line and no new screen.
        if (!LoginManager.LoginState.checkLogin(getContext())) {
            Logger.warn("UnableDownloadDialog", "user is not login");
        } else {
            Logger.info("UnableDownloadDialog", "go to VipCenterActivity");
            Intent intent = new Intent(getContext(), VipCenterActivity.class);
            getContext().startActivity(intent);
        }

    }
}
