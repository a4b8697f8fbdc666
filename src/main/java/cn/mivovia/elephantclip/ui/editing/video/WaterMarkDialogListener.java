/*
 * Forwards confirmation from the universal WaterMarkDialog to the activity held by the click
 * listener, which starts a Customization de-watermark job through startDeWatermarkTask.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import app.watermark.dialog.WaterMarkDialog;

import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;

/**
 * 通用去水印弹窗监听
 */
public class WaterMarkDialogListener implements WaterMarkDialog.WaterMarkListener {
    private final UniversalDeWatermarkClickListener clickListener;

    public WaterMarkDialogListener(UniversalDeWatermarkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** 确认后开始通用去水印，进度弹窗由onVideoDeWatermarkStart打开 */
    @Override
    public void onConfirm() {
        clickListener.videoEditActivity.startDeWatermarkTask(VideoDeWatermarkType.Customization);
    }
}
