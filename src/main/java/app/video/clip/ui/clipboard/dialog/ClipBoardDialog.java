/*
 * Two-button confirm dialog about pasting a link found on the clipboard. Its confirm button,
 * labelled paste, runs the callback and then closes the dialog, while cancel only closes it.
 */
package app.video.clip.ui.clipboard.dialog;

import android.content.Context;

import app.base.ConfirmDialog;
import app.video.clip.ui.common.dialog.DialogCallback;

import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

/**
 * 检测到剪贴板中的链接时，询问是否粘贴
 */
public class ClipBoardDialog extends ConfirmDialog {

    /**
     * Set by the caller after construction. When it is left null, confirm just closes the dialog.
     */
    public DialogCallback callback;

    public ClipBoardDialog(Context context) {
        super(context);
    }

    @Override
    public String getConfirmText() {
        return PayResultActivity.Utils.getString(R.string.video_port_paste);
    }

    @Override
    public String getCancelText() {
        return PayResultActivity.Utils.getString(R.string.txt_cancel);
    }

    @Override
    public String getTitle() {
        return PayResultActivity.Utils.getString(R.string.video_port_clipboard_tip);
    }

    @Override
    public void onConfirm() {
        if (callback != null) {
            callback.onConfirm();
        }
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
