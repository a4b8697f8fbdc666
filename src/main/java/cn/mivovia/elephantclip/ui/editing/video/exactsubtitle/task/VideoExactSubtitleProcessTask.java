/*
 * Runs subtitle extraction as a two-step queue: the start step, then the progress poll. The task
 * acts as the callback for both steps, forwarding each event to the outer callback and steering
 * the queue. A start moves on to the next step, while failure, success and no-subtitle results
 * call cancelAllTasks. The server task id is stored in the edit data's endTime, which the poll
 * step reads as its request id.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.task;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import app.ui.video.edit.subtitle.model.SubtitleEntry;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditProcessTask;

import app.util.Logger;

import java.util.List;

/**
 * 提取字幕整体流程 Task
 */
public class VideoExactSubtitleProcessTask extends BaseVideoEditProcessTask implements IVideoExactSubtitleCallback {

    public VideoExactSubtitleProcessTask(IVideoEdittingCallback callback, SubtitleEntry task) {
        super(callback, task);
        Logger.info(getTaskTag(), "VideoExactSubtitleProcessTask");

        // 开始
        mQueueTaskList.enqueue(new VideoExactSubtitleStartTask(this));

        // 进度查询
        mQueueTaskList.enqueue(new VideoExactSubtitleProgressTask(this));
    }

    @Override
    public String getTaskTag() {
        return "VideoExactSubtitleProcessTask";
    }

    @Override
    public SubtitleEntry getVideoEditData() {
        return mVideoEditData;
    }

    @Override
    public void onVideoExactSubtitleFailed() {
        Logger.info(getTaskTag(), "onVideoExactSubtitleFailed");
        ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoExactSubtitleStart(int timeMillis, String id) {
        Logger.info(getTaskTag(), "onVideoExactSubtitleStart taskId " + id);
        // The id goes into endTime before startNextTask, so it is in place when the poll step
        // begins.
        if (mVideoEditData != null) {
            mVideoEditData.endTime = id;
        }
        ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleStart(timeMillis, id);
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onVideoExactSubtitleSuccess(List<ExactSubtitleContentBean> exactSubtitleContentBeans, String projectId) {
        Logger.info(getTaskTag(), "onVideoExactSubtitleSuccess");
        ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleSuccess(exactSubtitleContentBeans, projectId);
        // projectId is written into startTime only after the outer callback has run, so that
        // callback still sees the previous startTime.
        if (mVideoEditData != null) {
            mVideoEditData.startTime = projectId;
        }
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoExactSubtitleProgress(int percent) {
        // Progress is only forwarded; the queue is left running.
        Logger.info(getTaskTag(), "onVideoExactSubtitleProgress");
        ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleProgress(percent);
    }

    @Override
    public void onVideoExactSubtitleUnidentified() {
        Logger.info(getTaskTag(), "onVideoExactSubtitleUnidentified");
        ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleUnidentified();
        cancelAllTasks(mQueueTaskList);
    }
}
