/*
 * Callback for upload progress as a whole-number percent, the returned resource ID, and failure
 * with a retry flag.
 */
package cn.mivovia.elephantclip.ui.editing.picture.upload.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * 上传回调
 */
public interface IPictureUploadCallback extends BaseCallback {

    void onPictureUploading(int percentValue);

    void onPictureUploadSuccess(String resourceID);

    void onPictureUploadFailed(boolean isRetry);
}
