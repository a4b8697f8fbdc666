package cn.mivovia.elephantclip.ui.editing.video.upload.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * 视频上传回调接口
 */
public interface IVideoUploadCallback extends BaseCallback {

    /**
     * 上传中, 回调进度
     *
     * @param percentage 进度
     */
    void onVideoUploading(int percentage);

    /**
     * 上传成功
     *
     * @param filePath 上传资源标识
     */
    void onVideoUploadSuccess(String filePath);

    /**
     * 上传失败
     */
    void onVideoUploadFailed();

}
