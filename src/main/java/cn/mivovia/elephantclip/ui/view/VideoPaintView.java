package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import cn.hzw.doodle.DoodleView;

import doodle.DoodleListener;

/**
 * 画笔去水印视图
 * The brush view laid over the video player and the picture: the drawing library's DoodleView
 * under the app's name. The user marks the area to repair, and the marks give the mask.
 */
public class VideoPaintView extends DoodleView {

    /**
     * All four arguments go unchanged to DoodleView; this class adds no behaviour.
     */
    public VideoPaintView(Context context, Bitmap bitmap, boolean showOriginal, DoodleListener listener) {
        super(context, bitmap, showOriginal, listener);
    }
}
