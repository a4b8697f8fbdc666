/*
 * Two-button confirmation dialog built on BaseDialog's fixed layout step. initViews looks up the
 * title and buttons, fills them from the subclass's text getters, and forwards each button press
 * to onConfirm or onCancel. BaseDialog makes it non-cancelable with the back key, so the buttons
 * are the dialog's own way out.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivovia.elephantclip.R;

/**
 * @ClassName ConfirmDialog
 * @Description 带有确认和取消按钮的弹框
 */
public abstract class ConfirmDialog extends BaseDialog {

    public TextView confirmButton;
    public TextView cancelButton;
    public TextView titleView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates; BaseDialog already sets the layout and calls initViews.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_two_btn_dialog;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);

        // The getters are read once when the dialog is created, so later changes to their values
        // do not reach the views.
        titleView.setText(getTitle());
        confirmButton.setText(getConfirmText());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog here, so closing it is left to the onConfirm
                // and onCancel implementations.
                onConfirm();
            }
        });
        cancelButton.setText(getCancelText());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    public abstract String getConfirmText();

    public abstract String getCancelText();

    public abstract String getTitle();

    public abstract void onConfirm();

    public abstract void onCancel();
}
