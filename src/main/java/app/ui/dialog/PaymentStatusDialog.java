/*
 * Shows a status dialog whose title depends on a numeric status code and whose wording names one
 * of two modes, with an optional countdown line and a button that dismisses the dialog and opens
 * MainActivity. Button visibility and time left are kept in fields, so they can be set before the
 * views exist and are reapplied in onStart. initViews applies the constructor's status with an
 * amount of 0, and later updateStatus calls change the text in place.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.main.MainActivity;

import com.alipay.sdk.app.PayResultActivity;

import core.app.base.context.ActivityStackManager;
import app.util.CommonUtil;

public class PaymentStatusDialog extends BaseDialog {
    public final int mode;
    public final String modeText;
    public boolean buttonsVisible = true;
    public int timeLeft = 0;
    /**
     * The default 99 matches no branch in updateStatus, so the title stays empty and only the
     * detail line shows.
     */
    public int status = 99;

    public TextView titleView;
    public TextView detailView;
    public TextView actionButton;
    public TextView timerView;
    public Activity activity;

    /**
     * Must run after mode is assigned, as both constructors do; any mode other than 1 or 2 falls
     * back to the mode 1 string.
     */
    public final String resolveModeText() {
        switch (mode) {
            case 1:
                return PayResultActivity.Utils.getString(R.string.activity_name);
            case 2:
                return PayResultActivity.Utils.getString(R.string.recharge_name);
            default:
                return PayResultActivity.Utils.getString(R.string.activity_name);
        }
    }

    /**
     * The single-argument form uses mode 1 and keeps the default status 99.
     */
    public PaymentStatusDialog(Activity context) {
        super(context);
        activity = context;
        this.mode = 1;
        this.modeText = resolveModeText();
    }

    public PaymentStatusDialog(Activity context, int mode, int status) {
        super(context);
        activity = context;
        this.mode = mode;
        this.status = status;
        this.modeText = resolveModeText();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_payment_status_dialog;
    }

    @Override
    public void initViews() {
        detailView = findViewById(R.id.detail_view);
        titleView = findViewById(R.id.dialog_title_view);
        actionButton = findViewById(R.id.action_button);
        timerView = findViewById(R.id.timer_view);
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentStatusDialog.this.dismiss();
                    ActivityStackManager manager = ActivityStackManager.getInstance();
                    // Starts MainActivity from the activity passed to the constructor, not from
                    // the dialog's own context.
                    Context context = activity;
                    if (context != null) {
                        // reset the main screen state before opening it
                        manager.pendingTab = 0;
                        manager.worksTabIndex = 1;
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                }
            });
        }

        updateStatus(status, 0);
    }

    public void setButtonsVisible(boolean visible) {
        buttonsVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Before initViews both views are null, so the value is only stored in buttonsVisible and
        // onStart applies it later.
        if(actionButton != null && timerView != null) {
            actionButton.setVisibility(visibility);
            timerView.setVisibility(visibility);
        }
    }

    public void updateStatus(int status, int unredeemedAmount) {
        String title = "";
        // Example: 103 gives the used title naming the mode and no detail line; 102 gives the
        // failure title with no mode; an unlisted status leaves the title empty.
        if (status == 100) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_unused_title, modeText);
        } else if (status == 102) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_failure_title);
        } else if (status == 103) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_used_title, modeText);
        } else if (status == 104) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_waiting_title);
        } else if (status == 105) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_changing_title, modeText);
        } else if (status == 106) {
            title = PayResultActivity.Utils.getString(R.string.serial_status_success_title);
        }
        // Built for every status, then cleared for 103 so that state shows a title only.
        String detailText = String.format(PayResultActivity.Utils.getString(R.string.serial_status_detail), unredeemedAmount);
        if(status == 103) {
            detailText = null;
        }

        if (titleView != null) {
            titleView.setText(title);
        }
        if (detailView != null) {
            detailView.setText(detailText);
        }
    }

    public void setCountdown(int timeLeft) {
        // Zero or a negative value hides the timer without touching timeLeft, so the next onStart
        // shows the last positive value again.
        if(timeLeft <= 0) {
            CommonUtil.setVisible(timerView, false);
            return;
        }
        CommonUtil.setVisible(timerView, true);
        this.timeLeft = timeLeft;
        if (timerView != null) {
            timerView.setText(PayResultActivity.Utils.getString(R.string.serial_status_time_left, timeLeft));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies values set before the views were found, so earlier setButtonsVisible and
        // setCountdown calls take effect.
        setButtonsVisible(this.buttonsVisible);
        setCountdown(this.timeLeft);
        // Button stays disabled after start until the caller enables it, once the task exists.
        actionButton.setEnabled(false);
    }
}
