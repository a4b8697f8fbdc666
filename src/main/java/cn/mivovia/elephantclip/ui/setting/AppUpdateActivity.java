/*
 * Shows an update prompt containing the server's description and two buttons, whose clicks are
 * handled by UpdateNowListener and UpdateWaitListener. start launches the activity with the update
 * data as a Serializable extra and stores the caller's UpdateCallback in a static field. The
 * prompt is skipped only for an optional, unforced update when the stored "KEY_CHECK_DATE"
 * preference equals today's date string. For a mandatory update, the wait button carries the exit
 * label instead.
 */
package cn.mivovia.elephantclip.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


import client.app.main.ui.setting.UpdateNowListener;
import client.app.main.ui.setting.UpdateWaitListener;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;

import java.io.Serializable;

public class AppUpdateActivity extends Activity{

    /**
     * A null data argument does nothing. force or data.mustUpdate bypass the daily check, and
     * SettingActivity passes force as true for manual checks.
     */
    public static void start(AppCheckUpdateData data, Context context, UpdateCallback callback, boolean force) {
        if (data != null) {
            if (!force && ! data.mustUpdate) {
                String checkDate = CommonUtil.todayString();
                String oldCheckDate = PayResultActivity.Utils.getPreference("KEY_CHECK_DATE");
                Logger.info("LocalAppUpdate","check date = " +oldCheckDate);
                // When no check date is stored, the placeholder "00000000" is compared with
                // today's string instead of an empty value.
                oldCheckDate = CommonUtil.isEmpty(oldCheckDate) ? "00000000" : oldCheckDate;

                boolean sameDate = CommonUtil.equalsSafe(checkDate, oldCheckDate);
                if (sameDate) {
                    return;
                }
            }

            // The static callback is set before the launch; each later start call replaces it, so
            // only the most recent caller is held.
            AppUpdateActivity.updateCallback = callback;
            Intent intent = new Intent(context, AppUpdateActivity.class);
            intent.putExtra("KEY_DATA", data);
            context.startActivity(intent);
        }
    }

    public TextView updateNowButton;

    public TextView updateWaitButton;

    public TextView descriptionText;

    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them.
     */
    public static UpdateCallback updateCallback;

    public AppCheckUpdateData updateData;

    @Override
    public void onBackPressed() {
        // back key is disabled
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        updateNowButton = (TextView) CommonUtil.findView(this, R.id.app_update_now_button);
        updateWaitButton = (TextView) CommonUtil.findView(this, R.id.app_update_wait_button);
        descriptionText = (TextView) CommonUtil.findView(this, R.id.app_update_description);

        updateNowButton.setOnClickListener(new UpdateNowListener(this));
        updateWaitButton.setOnClickListener(new UpdateWaitListener(this));

        Bundle bundle = getIntent().getExtras();
        // Missing extras or an object of another type leave updateData null and the layout's
        // default texts in place.
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("KEY_DATA");
            if (serializable == null) {
                Logger.error("AppUpdateActivity", "object is null");
            } else if (serializable instanceof AppCheckUpdateData) {
                this.updateData = (AppCheckUpdateData) serializable;
                descriptionText.setText(updateData.desc);
                // A mandatory update relabels the wait button with app_update_exit_button.
                if (updateData.mustUpdate) {
                    updateWaitButton.setText(R.string.app_update_exit_button);
                }
            }
        }
    }

    public interface UpdateCallback{

        void onClickNow(AppCheckUpdateData data);

        void onClickWait();

    }
}
