/*
 * Keeps the porter screen's callbacks, edit data and running task in one view model.
 * VideoPorterVmCallback is the listener given to the task: each report method logs and passes the
 * same arguments to porterCallback, and getVideoEditData hands the task the view model's data.
 * porterCallback must be set before the task reports anything, because the forwards call it with
 * no null check.
 */
package cn.mivovia.elephantclip.ui.porter.vm;

import app.ui.video.edit.subtitle.model.SubtitleEntry;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.porter.callback.IVideoPorterCallback;
import cn.mivovia.elephantclip.ui.porter.task.VideoPorterTask;

import net.melvovel.proxy.BaseViewModel;

/**
 * 视频搬运 视图模型
 * The activity binds the callbacks, sets videoEditData and starts porterTask itself.
 */
public class VideoPorterViewModel extends BaseViewModel {

    public static final String TAG = "VideoPorterViewModel";

    /**
     * 内部监听类，把任务回调转给porterCallback
     */
    public class VideoPorterVmCallback implements IVideoPorterCallback {

        /**
         * The task reads the live edit data of the view model through this getter.
         */
        @Override
        public SubtitleEntry getVideoEditData() {
            // The inner class reads the enclosing view model's field on each call, so the task
            // sees any videoEditData set after it was started.
            return videoEditData;
        }

        @Override
        public void videoPorterStartSucc(String resourceId) {
            Logger.info(TAG, "videoPorterStartSucc");
            porterCallback.videoPorterStartSucc(resourceId);
        }

        @Override
        public void videoPorterStartFail() {
            Logger.info(TAG, "videoPorterStartFail");
            porterCallback.videoPorterStartFail();
        }

        @Override
        public void videoPorterProgressSucc(int rate) {
            Logger.info(TAG, "videoPorterProgressSucc:" + rate);
            porterCallback.videoPorterProgressSucc(rate);
        }

        @Override
        public void videoPorterProgressFinish(String resourceId, String videoUrl) {
            Logger.info(TAG, "videoPorterProgressFinish");
            porterCallback.videoPorterProgressFinish(resourceId, videoUrl);
        }

        @Override
        public void videoPorterProgressFail() {
            Logger.info(TAG, "videoPorterProgressFail");
            porterCallback.videoPorterProgressFail();
        }
    }

    public IVideoPorterCallback porterCallback;
    public IVideoDeWatermarkCallback deWatermarkCallback;
    public SubtitleEntry videoEditData;
    /**
     * The task currently running for this view model.
     */
    public VideoPorterTask porterTask;
}
