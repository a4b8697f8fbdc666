/*
 * Callbacks for the subtitle removal flow. Start success carries the server job id, progress
 * reports an integer rate, and finish passes previewUrl, projectId and resourceId. There is one
 * failure hook for the start step and one for the progress step.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;

public interface IVideoRemoveSubtitleCallback extends IVideoEdittingCallback {
    void onVideoRemoveSubtitleStartSuccess(int id);
    void onVideoRemoveSubtitleStartFail();
    void onVideoRemoveSubtitleProgressSuccess(int rate);
    void onVideoRemoveSubtitleProgressFinish(String previewUrl, String projectId, String resourceId);
    void onVideoRemoveSubtitleProgressFail();
}
