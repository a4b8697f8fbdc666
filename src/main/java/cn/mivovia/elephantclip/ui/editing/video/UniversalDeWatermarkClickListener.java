/*
 * Handles a tap on the universal de-watermark menu item. It clears any brush or box overlay from
 * the shared VideoEditActivity and marks the mode as Customization. When a network connection
 * exists, it binds the view model's callbacks and shows a WaterMarkDialog, whose confirmation
 * comes back through WaterMarkDialogListener.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import android.view.View;

import app.toast.ToastView;
import app.watermark.dialog.WaterMarkDialog;
import app.util.NetworkUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;

import com.alipay.sdk.app.PayResultActivity;

/**
 * 通用去水印
 */
public class UniversalDeWatermarkClickListener implements View.OnClickListener {

    final VideoEditActivity videoEditActivity;

    public UniversalDeWatermarkClickListener(VideoEditActivity videoEditActivity) {
        this.videoEditActivity = videoEditActivity;
    }

    @Override
    public void onClick(View v){
        videoEditActivity.resetArrow();
        videoEditActivity.resetMenuStatus();
        if (videoEditActivity.go != null) {
            videoEditActivity.go.setVisibility(View.GONE);
        }
        videoEditActivity.universalDeWatermarkLayout.setStatus(true);
        videoEditActivity.removeBoxEditView();
        videoEditActivity.removePaintView();
        // The mode and menu selection change before the network check, so an offline tap still
        // leaves Customization selected with no overlay on the player.
        videoEditActivity.videoDeWatermarkType = VideoDeWatermarkType.Customization;
        if (!NetworkUtil.isNetworkConnected(videoEditActivity)) {
            ToastView.getInstance().showMessage(videoEditActivity, PayResultActivity.Utils.getString(R.string.toast_network_error));
            return;
        }
        if (videoEditActivity.mVideoEditViewModel != null) {
            videoEditActivity.mVideoEditViewModel.bindDeWatermarkCallback(videoEditActivity, videoEditActivity);
        }
        // The dialog is created once and kept on the activity, so later taps reshow the same
        // instance, still wired to this listener.
        if (videoEditActivity.waterMarkDialog == null) {
            videoEditActivity.waterMarkDialog = new WaterMarkDialog(videoEditActivity, new WaterMarkDialogListener(this));
        }
        videoEditActivity.waterMarkDialog.show();
    }
}
