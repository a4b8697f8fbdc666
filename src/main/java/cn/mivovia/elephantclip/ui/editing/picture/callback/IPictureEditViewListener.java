package cn.mivovia.elephantclip.ui.editing.picture.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * Callbacks from a picture-edit view, each tagged with an int type: stroke-width reset, execute,
 * cancel and marquee click.
 */
public interface IPictureEditViewListener extends BaseCallback {

    void resetPainSize(int type, float mStrokeWidthSlider);

    void onExecute(int type);

    void onCancel(int type);

    void onMarqueeClick(int type);
}
