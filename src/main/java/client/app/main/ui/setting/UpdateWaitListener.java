package client.app.main.ui.setting;

import android.view.View;

import cn.mivovia.elephantclip.ui.setting.AppUpdateActivity;

import app.util.CommonUtil;

import com.alipay.sdk.app.PayResultActivity;

import core.app.base.context.ActivityStackManager;

/**
 * "Later" on the update dialog: closes it and keeps today's date under KEY_CHECK_DATE, which
 * AppUpdateActivity.start reads so that an optional update is offered at most once a day. For a
 * mandatory update the button reads "exit" and the app is closed instead.
 */
public class UpdateWaitListener implements View.OnClickListener {

    public final AppUpdateActivity activity;

    public UpdateWaitListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // A missing updateData counts as optional, so the date is stored and the wait callback
        // runs.
        if (activity.updateData != null && activity.updateData.mustUpdate) {
            // A mandatory update cannot be postponed: no date is stored and onClickWait is not
            // called.
            ActivityStackManager.getInstance().exitApp();
        } else {
            PayResultActivity.Utils.putPreference("KEY_CHECK_DATE", CommonUtil.todayString());
            if (AppUpdateActivity.updateCallback != null) {
                AppUpdateActivity.updateCallback.onClickWait();
            }
        }
    }
}
