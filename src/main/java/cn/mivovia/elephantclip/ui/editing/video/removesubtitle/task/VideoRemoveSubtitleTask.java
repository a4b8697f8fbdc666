/*
 * Runs subtitle removal as two queued steps and passes their results to the outer callback. The
 * constructor queues the start task and then the progress task, and passes itself as their
 * callback, so results arrive here first. On start success the job id is written into the edit
 * data's endTime, where the progress task reads it, before the next task starts. On finish the
 * preview URL, project id and resource id are written back into the entry. A finish or any failure
 * cancels all queued tasks. Each result is forwarded by casting mCallback, so the outer callback
 * must implement IVideoRemoveSubtitleCallback.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.task;

import app.ui.video.edit.subtitle.model.SubtitleEntry;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback.IVideoRemoveSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditProcessTask;

import app.util.Logger;

public class VideoRemoveSubtitleTask extends BaseVideoEditProcessTask implements IVideoRemoveSubtitleCallback {
    public VideoRemoveSubtitleTask(IVideoEdittingCallback callback,  SubtitleEntry editData, int color, long duration) {
        super(callback, editData);
        // The order matters, because the progress task needs the job id that the start task
        // produces.
        mQueueTaskList.enqueue(new VideoRemoveSubtitleStartTask(this, color, duration, editData));
        mQueueTaskList.enqueue(new VideoRemoveSubtitleProgressTask(this));
    }

    @Override
    public SubtitleEntry getVideoEditData() {
        return mVideoEditData;
    }

    @Override
    public void onVideoRemoveSubtitleStartSuccess(int id) {
        Logger.info(getTaskTag(), "onVideoRemoveSubtitleStartSucc");
        if (null != mVideoEditData) {
            // endTime carries the job id as text, so 42 becomes "42". It is written before
            // startNextTask, so the progress task finds it on its first poll.
            mVideoEditData.endTime = "" + id;
        }
        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartSuccess(id);
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onVideoRemoveSubtitleStartFail() {
        Logger.info(getTaskTag(), "onVideoRemoveSubtitleStartFail");
        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartFail();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoRemoveSubtitleProgressSuccess(int rate) {
        Logger.info(getTaskTag(), "onVideoRemoveSubtitleProgressSucc");
        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressSuccess(rate);
    }

    @Override
    public void onVideoRemoveSubtitleProgressFinish(String previewUrl, String projectId, String resourceId) {
        Logger.info(getTaskTag(), "onVideoRemoveSubtitleProgressFinish");
        if (null != mVideoEditData) {
            // The entry's content, startTime and path fields are overwritten with the server
            // result. A later start task built from this entry then uses the returned projectId
            // and resourceId.
            mVideoEditData.content = previewUrl;
            mVideoEditData.startTime = projectId;
            mVideoEditData.path = resourceId;
        }
        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressFinish(previewUrl, projectId, resourceId);
        // Cancelling all tasks also ends the progress task's polling through its onCancel.
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onVideoRemoveSubtitleProgressFail() {
        Logger.info(getTaskTag(), "onVideoRemoveSubtitleProgressFail");
        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressFail();
        cancelAllTasks(mQueueTaskList);
    }


    @Override
    public String getTaskTag() {
        return "VideoRemoveSubtitleTask";
    }
}
