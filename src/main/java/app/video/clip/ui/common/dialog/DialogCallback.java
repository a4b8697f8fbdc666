/*
 * One-method callback a dialog calls when its confirm button is pressed.
 */
package app.video.clip.ui.common.dialog;

/**
 * 对话框确认回调
 */
public interface DialogCallback {
    void onConfirm();
}
