package cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * 保存图片回调监听器
 */
public interface ISavePictureListener extends BaseCallback {

    /**
     * Called only when the request itself fails; a parsed reply with a bad code or empty id gets
     * no callback.
     */
    void onSavePictureFailed();

    /* *
     * @description 保存图片成功
     * @param materialId 保存到项目后的素材id
     * */
    void onSavePictureSuccess(String materialId);
}
