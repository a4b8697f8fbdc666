/*
 * Base for video editing tasks that report to an editing callback and step through a TaskQueue one
 * task at a time. startNextTask pulls the next queued task and starts it, so a parent calls it
 * once to begin and can call it again to advance the chain.
 */
package cn.mivovia.elephantclip.ui.editing.video.task;

import app.picture.load.TaskQueue;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;

/**
 * 视频处理Task基类
 */
public abstract class BaseVideoEditingTask extends BaseTask {

    public IVideoEdittingCallback mCallback ;

    public BaseVideoEditingTask(IVideoEdittingCallback callback) {
        mCallback = callback;
    }

    /**
     * 校验任务是否可以继续处理
     *
     * @param taskList 要校验的任务列表
     */
    public void startNextTask(TaskQueue<BaseVideoEditingTask> taskList) {
        // Each guard only logs and returns. A null, empty or cancelled queue ends the chain
        // without calling the callback.
        if (taskList == null) {
            Logger.warn(getTaskTag(), "taskList is null");
            return;
        }
        if (taskList.isEmpty()) {
            Logger.warn(getTaskTag(), "taskList is empty");
            return;
        }
        if (isCancel()) {
            Logger.warn(getTaskTag(), "task is canceled");
            return;
        }
        BaseTask task = taskList.next();
        if (task == null) {
            Logger.warn(getTaskTag(), "next is null");
            return;
        }
        task.start();
    }

    public void cancelAllTasks(TaskQueue<BaseVideoEditingTask> taskList) {
        // There is no null check here, so the queue passed in must not be null.
        taskList.cancelAll();
    }

}
