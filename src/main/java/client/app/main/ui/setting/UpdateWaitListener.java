package client.app.main.ui.setting;

import android.view.View;

import cn.mivovia.elephantclip.ui.setting.AppUpdateActivity;

import core.app.base.context.ActivityStackManager;

/**
 * "Later" on the update dialog: closes it. For a mandatory update the button reads "exit" and
 * the app is closed instead.
 */
public class UpdateWaitListener implements View.OnClickListener {

    public final AppUpdateActivity activity;

    public UpdateWaitListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        if (activity.updateData != null && activity.updateData.mustUpdate) {
            ActivityStackManager.getInstance().exitApp();
        } else if (AppUpdateActivity.updateCallback != null) {
            AppUpdateActivity.updateCallback.onClickWait();
        }
    }
}
