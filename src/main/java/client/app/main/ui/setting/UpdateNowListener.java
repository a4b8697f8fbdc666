package client.app.main.ui.setting;

import android.view.View;

import cn.mivovia.elephantclip.ui.setting.AppUpdateActivity;

/**
 * "Update now" on the update dialog: closes it and hands the update data to the screen that
 * opened it, which starts the apk download.
 */
public class UpdateNowListener implements View.OnClickListener {

    public final AppUpdateActivity activity;

    public UpdateNowListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finished first. updateCallback is static, so it stays reachable afterwards; with none
        // set, nothing starts the download.
        activity.finish();
        if (AppUpdateActivity.updateCallback != null) {
            AppUpdateActivity.updateCallback.onClickNow(activity.updateData);
        }
    }
}
