/*
 * Runs one watermark-removal job as two queued steps, a start step and then the polling
 * VideoDeWatermarkProgressTask, and acts as the callback for both. Each event is logged, copied
 * into the shared SubtitleEntry where needed and passed on to the outer callback. The start event
 * stores the returned id in endTime, which the poller reads as its query id, and then moves to the
 * next task. Success, failure and unidentified results all cancel the queue.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.task;

import app.ui.video.edit.subtitle.model.SubtitleEntry;

import app.util.Logger;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditProcessTask;

/**
 * 视频去水印，处理任务，创建两个任务，一个接口开始，一个查询状态（每隔一段时间），更新界面
 */
public class VideoDeWatermarkProcessTask extends BaseVideoEditProcessTask implements IVideoDeWatermarkCallback {

    public static final String TAG = "VideoDeWatermarkTask";

    /**
     * Enqueue order matters: the poll step needs the id that the start step writes, so the start
     * task must come first.
     */
    public VideoDeWatermarkProcessTask(IVideoDeWatermarkCallback callback, SubtitleEntry videoEditData, VideoDeWatermarkType type) {
        super(callback, videoEditData);
        Logger.info(getTaskTag(), "VideoDeWatermarkProcessTask");
        mQueueTaskList.enqueue(new VideoDeWatermarkStartTask(this, type));
        mQueueTaskList.enqueue(new VideoDeWatermarkProgressTask(this));
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public SubtitleEntry getVideoEditData() {
        return mVideoEditData;
    }

    @Override
    public void onVideoDeWatermarkProgress(int progress) {
        Logger.info(getTaskTag(), "onVideoDewatermarkProgress:" + progress);
        ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkProgress(progress);
    }

    // id
    @Override
    public void onVideoDeWatermarkStart(String costTime, String state) {
        Logger.info(getTaskTag(), "onVideoDeWatermarkStart");
        if (mVideoEditData != null) {
            // endTime is reused to hold the job id; the polling task sends this value as id on
            // every query.
            mVideoEditData.endTime = costTime;
        }
        ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkStart(costTime, state);
        // Moves to the next queued step only after the id has been stored above.
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onVideoDeWatermarkFailed() {
        Logger.info(getTaskTag(), "onVideoDeWatermarkFailed");
        ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkFailed();
        cancelAllTasks(mQueueTaskList);
    }

    // 取过程之后的地址，丢给实体
    @Override
    public void onVideoDeWatermarkSuccess(String previewUrl, String resourceId, String projectId) {
        Logger.info(getTaskTag(), "onVideoDeWatermarkSucess");
        if (mVideoEditData != null) {
            // The SubtitleEntry fields are reused here: content gets the playable result URL, path
            // the resource id and startTime the project id.
            mVideoEditData.content = previewUrl;
            mVideoEditData.path = resourceId;
            mVideoEditData.startTime = projectId;
        }
        ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkSuccess(previewUrl, resourceId, projectId);
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoDeWatermarkUnidentified() {
        ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkUnidentified();
        cancelAllTasks(mQueueTaskList);
    }
}
