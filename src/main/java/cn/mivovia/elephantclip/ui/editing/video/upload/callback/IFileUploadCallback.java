package cn.mivovia.elephantclip.ui.editing.video.upload.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * File上传回调接口
 */
public interface IFileUploadCallback extends BaseCallback {

    /**
     * 上传中, 回调进度
     *
     * @param percentage 进度
     */
    void onFileUploading(int percentage);

    /**
     * 上传成功
     */
    void onFileUploadSuccess();

    /**
     * 上传失败
     */
    void onFileUploadFailed();

    /**
     * 合并文件成功
     */
    void onFileMergeSuccess(String resourceId);
}
