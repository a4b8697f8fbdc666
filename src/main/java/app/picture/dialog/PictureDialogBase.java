/*
 * Base for the leave-editing prompt: it fixes the title and the OK and Cancel texts and makes
 * confirm just close the dialog. Cancelling is left to subclasses, since onCancel is not
 * overridden here.
 */
package app.picture.dialog;

import android.content.Context;

import app.base.ConfirmDialog;

import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

public abstract class PictureDialogBase extends ConfirmDialog {
    public PictureDialogBase(Context context) {
        super(context);
    }

    @Override
    public String getConfirmText() {
        return PayResultActivity.Utils.getString(R.string.ok);
    }

    @Override
    public String getCancelText() {
        return PayResultActivity.Utils.getString(R.string.cancel);
    }

    @Override
    public String getTitle() {
        return PayResultActivity.Utils.getString(R.string.leave_edit_tips);
    }

    @Override
    public void onConfirm() {
        this.dismiss();
    }
}
