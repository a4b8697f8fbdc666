package app.common.core.ui.works.dialog;

import android.content.Context;

import app.base.ConfirmDialog;

import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

/**
 * Asks before the selected works are deleted. As in the app's other two-button dialogs, the
 * left (confirm) button only closes and the right (cancel) button is the action, reported to
 * the listener as onClickRight.
 */
public class DeleteWorksConfirmDialog extends ConfirmDialog {

    public DeleteConfirmListener listener;

    public DeleteWorksConfirmDialog(Context context, DeleteConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public String getConfirmText() {
        // The confirm slot carries the cancel label and the cancel slot the delete label, so the
        // labels and handlers must be swapped together.
        return PayResultActivity.Utils.getString(R.string.txt_cancel);
    }

    @Override
    public String getCancelText() {
        return PayResultActivity.Utils.getString(R.string.works_delete);
    }

    @Override
    public String getTitle() {
        return PayResultActivity.Utils.getString(R.string.works_delete_confirm);
    }

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    public void onCancel() {
        // Dismisses first, then reports the delete. With a null listener it only closes.
        dismiss();
        if (listener != null) {
            listener.onClickRight();
        }
    }

    /**
     * Only onCancel calls this, and it means the delete was chosen.
     */
    public interface DeleteConfirmListener {
        void onClickRight();
    }
}
