/*
 * Receives the outcome of a video composition: the start task reports start or failure, and the
 * progress task reports progress, success or failure.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.callback;

import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeStatusBean;

import net.melvovel.proxy.BaseCallback;

public interface IVideoComposeListener extends BaseCallback {

    /**
     * id is the job id from the start reply; progressTime defaults to 2 when the reply has none or
     * it does not parse.
     */
    void onVideoComposeStart(int progressTime, String id);

    /**
     * Called only when the rate rises above every rate reported before in the same run.
     */
    void onVideoComposeProgress(int progress);

    void onVideoComposeSuccess(VideoComposeStatusBean statusBean);

    void onVideoComposeFailed();
}
