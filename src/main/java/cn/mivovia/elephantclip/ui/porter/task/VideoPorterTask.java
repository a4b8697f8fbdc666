/*
 * Runs the start task and then the progress task, relaying their events to the outer callback. The
 * constructor queues both subtasks with this object as their callback. A start success stores the
 * resource id in editData.path and calls startNextTask, so the poll uses that id. On finish,
 * editData.content also receives the preview URL. Finish, either failure or cancel all call
 * cancelAllTasks on the queue.
 */
package cn.mivovia.elephantclip.ui.porter.task;

import app.picture.load.TaskQueue;
import app.ui.video.edit.subtitle.model.SubtitleEntry;

import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;
import cn.mivovia.elephantclip.ui.porter.callback.IVideoPorterCallback;

import app.util.Logger;

/**
 * 视频搬运总Task
 *
 */
public class VideoPorterTask extends BaseVideoEditingTask implements IVideoPorterCallback {

    public static final String TAG = "VideoPorterTask";

    public TaskQueue<BaseVideoEditingTask> mQueueTaskList = new TaskQueue<>();
    /**
     * Edit data shared with the subtasks through getVideoEditData; it receives the resource id and
     * the final URL.
     */
    public SubtitleEntry editData;

    public VideoPorterTask(IVideoPorterCallback callback, SubtitleEntry editData, String content) {
        super(callback);
        this.editData = editData;
        // Queue order matters: the progress task reads editData.path, which is set only after the
        // start task succeeds.
        mQueueTaskList.enqueue(new VideoPorterStartTask(this, content));
        mQueueTaskList.enqueue(new VideoPorterProgressTask(this));
    }

    @Override
    public void videoPorterStartSucc(String resourceId) {
        Logger.info(getTaskTag(), "videoPorterStartSucc");
        if (editData != null) {
            // Set before startNextTask so the progress poll requests the new id.
            editData.path = resourceId;
        }
        ((IVideoPorterCallback)mCallback).videoPorterStartSucc(resourceId);
        startNextTask(mQueueTaskList);
    }

    @Override
    public void videoPorterStartFail() {
        Logger.info(getTaskTag(), "videoPorterStartFail");
        ((IVideoPorterCallback)mCallback).videoPorterStartFail();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void videoPorterProgressSucc(int rate) {
        Logger.info(getTaskTag(), "videoPorterProgressSucc");
        ((IVideoPorterCallback)mCallback).videoPorterProgressSucc(rate);
    }

    @Override
    public void videoPorterProgressFinish(String resourceId, String videoUrl) {
        Logger.info(getTaskTag(), "videoPorterProgressFinish");
        if (editData != null) {
            editData.path = resourceId;
            // Receives the preview URL from the final progress reply.
            editData.content = videoUrl;
        }
        ((IVideoPorterCallback)mCallback).videoPorterProgressFinish(resourceId, videoUrl);
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void videoPorterProgressFail() {
        Logger.info(getTaskTag(), "videoPorterProgressFail");
        ((IVideoPorterCallback)mCallback).videoPorterProgressFail();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onCancel() {
        Logger.info(getTaskTag(), "onCancel");
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public void onStart() {
        Logger.info(getTaskTag(), "onStart");
        startNextTask(mQueueTaskList);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    /**
     * The progress task reads the resource id from here; if this is null, each poll returns early.
     */
    @Override
    public SubtitleEntry getVideoEditData() {
        return editData;
    }
}
