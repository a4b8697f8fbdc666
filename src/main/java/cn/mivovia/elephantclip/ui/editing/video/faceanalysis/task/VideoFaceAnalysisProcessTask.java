/*
 * Runs a face-analysis job as a queue of two steps: a start step that submits the video, then a
 * polling step that tracks the job. This task is the callback for both steps and passes each event
 * on to the outer callback. The shared SubtitleEntry carries identifiers between steps: the
 * analysis task id goes into endTime for the poller, and the returned project id goes into
 * startTime. A start event moves the queue on to the poller, while failure, success or a no-face
 * result cancels every queued task.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.task;

import app.ui.video.edit.subtitle.model.SubtitleEntry;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback.IVideoFaceAnalysisCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditProcessTask;

import app.util.Logger;

import java.util.List;

/**
 * Video face analysis process task
 */

public class VideoFaceAnalysisProcessTask extends BaseVideoEditProcessTask implements IVideoFaceAnalysisCallback {

    /**
     * 构造器 Constructor
     *
     * @param callback callback 回调
     */
    public VideoFaceAnalysisProcessTask(IVideoEdittingCallback callback, SubtitleEntry videoEditData) {
        // Enqueue order matters, because the progress step reads the task id that the start step's
        // event writes into the edit data.
        super(callback, videoEditData);
        // 开始任务 Start
        mQueueTaskList.enqueue(new VideoFaceAnalysisStartTask(this));

        // 进度任务 Progress
        mQueueTaskList.enqueue(new VideoFaceAnalysisProgressTask(this));
    }

    @Override
    public SubtitleEntry getVideoEditData() {
        return mVideoEditData;
    }

    @Override
    public void onVideoFaceAnalysisFailed() {

        // Cancelling after notifying stops the polling step once the outer callback has been told
        // of the failure.
        Logger.info(getTaskTag(), "onVideoFaceAnalysisFailed");

        // 通知失败
        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();

        // 取消所有任务
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoFaceAnalysisProgress(int progress) {

        Logger.info(getTaskTag(), "onVideoFaceAnalysisProgress");

        // 通知进度
        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisProgress(progress);
    }

    @Override
    public void onVideoFaceAnalysisStart(int progress, String taskId) {

        Logger.info(getTaskTag(), "onVideoFaceAnalysisStart taskId " + taskId);
        if (mVideoEditData != null) {

            // The analysis task id is kept in endTime; the progress step reads this field as the
            // id it queries.
            mVideoEditData.endTime = taskId;
        }

        // 通知开始
        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisStart(progress, taskId);

        // 开始下一个任务
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onVideoFaceAnalysisSuccess(List<FaceAnalysisContentBean> result, String projectId) {

        Logger.info(getTaskTag(), "onVideoExactSubtitleSuccess");

        // 通知成功
        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisSuccess(result, projectId);

        if (mVideoEditData != null) {

            // The returned project id is kept in startTime, which the start step sends as the
            // project id on a later run.
            mVideoEditData.startTime = projectId;
        }

        // 取消所有任务
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoFaceAnalysisUnidentified() {

        Logger.info(getTaskTag(), "onVideoFaceAnalysisUnidentified");

        // 通知未识别
        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisUnidentified();

        // 取消所有任务
        cancelAllTasks(mQueueTaskList);
    }
}
