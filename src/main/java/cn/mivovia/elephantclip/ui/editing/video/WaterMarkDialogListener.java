package cn.mivovia.elephantclip.ui.editing.video;

import app.watermark.dialog.WaterMarkDialog;

/**
 * 通用去水印弹窗监听
 */
public class WaterMarkDialogListener implements WaterMarkDialog.WaterMarkListener {
    private final UniversalDeWatermarkClickListener clickListener;

    public WaterMarkDialogListener(UniversalDeWatermarkClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
