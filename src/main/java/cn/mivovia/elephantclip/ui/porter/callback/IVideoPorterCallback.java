/*
 * Callbacks for the two porter steps: starting an extraction, which yields a resource id, and
 * polling its progress until it finishes or fails.
 */
package cn.mivovia.elephantclip.ui.porter.callback;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;

/**
 * 视频搬运回调
 *
 */
public interface IVideoPorterCallback extends IVideoEdittingCallback {

    void videoPorterStartSucc(String resourceId);

    void videoPorterStartFail();

    void videoPorterProgressSucc(int rate);

    void videoPorterProgressFinish(String resourceId, String videoUrl);

    void videoPorterProgressFail();

}
