/*
 * Runs a video edit as a chain of child editing tasks held in a queue, and carries one subtitle
 * entry as its edit data. Starting it starts only the task at the head of the queue. Cancelling it
 * cancels every queued task.
 */
package cn.mivovia.elephantclip.ui.editing.video.task;

import app.picture.load.TaskQueue;
import app.ui.video.edit.subtitle.model.SubtitleEntry;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;

import app.util.Logger;

/**
 * 视频剪辑处理任务
 */
public class BaseVideoEditProcessTask extends BaseVideoEditingTask {

    public static final String TAG = "BaseVideoEditProcessTask";
    public SubtitleEntry mVideoEditData;
    /**
     * Starts empty. Tasks must be enqueued before start; with an empty queue, onStart only logs a
     * warning.
     */
    public TaskQueue<BaseVideoEditingTask> mQueueTaskList = new TaskQueue<>();

    public BaseVideoEditProcessTask(IVideoEdittingCallback callback, SubtitleEntry editData) {
        super(callback);
        mVideoEditData = editData;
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

}
