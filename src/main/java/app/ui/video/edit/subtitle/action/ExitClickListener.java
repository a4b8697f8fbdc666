/*
 * Closes the subtitle preview directly when there are no subtitles or they were already copied.
 * Otherwise it asks first, through a dialog whose cancel action dismisses it and finishes the
 * activity.
 */
package app.ui.video.edit.subtitle.action;

import android.view.View;

import app.picture.dialog.PictureDialogBase;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui.ExtractSubTitlePreviewActivity;

import com.alipay.sdk.app.PayResultActivity;

public class ExitClickListener implements View.OnClickListener {
    public final ExtractSubTitlePreviewActivity activity;

    public ExitClickListener(ExtractSubTitlePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PayResultActivity.Utils.isNotEmpty(activity.subtitleItems) || activity.skipExitConfirm) {
            activity.finish();
            return;
        }
        // The dialog is built once and kept on the activity, so repeated presses reuse it.
        if (activity.exitDialog == null) {
            activity.exitDialog = new PictureDialogBase(activity) {
                @Override
                public void onCancel() {
                    this.dismiss();
                    activity.finish();
                }
            };
        }
        activity.exitDialog.show();
    }
}
