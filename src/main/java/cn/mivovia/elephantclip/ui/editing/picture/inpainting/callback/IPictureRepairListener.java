package cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback;

import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;

import net.melvovel.proxy.BaseCallback;

/**
 * Reports a picture repair result: the response on success, an error code and message on failure,
 * or a mask-too-large signal.
 */
public interface IPictureRepairListener extends BaseCallback {
    /**
     * 处理成功
     *
     * @param response 数据
     */
    void onRepairSuccess(EditPictureResponseBean response);

    void onRepairFailed(int errorCode, String errorMsg);

    void onMaskTooLarge();
}
