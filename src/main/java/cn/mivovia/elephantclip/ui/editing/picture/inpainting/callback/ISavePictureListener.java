package cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * 保存图片回调监听器
 */
public interface ISavePictureListener extends BaseCallback {

    /**
     * Called when the request fails, or its reply has no body, a bad code or an empty id.
     */
    void onSavePictureFailed();

    /* *
     * @description 保存图片成功
     * @param materialId 保存到项目后的素材id
     * */
    void onSavePictureSuccess(String materialId);
}
