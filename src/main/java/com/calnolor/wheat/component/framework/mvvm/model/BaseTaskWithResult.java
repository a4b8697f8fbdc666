/*
 * Adds result reporting to a task. onFinish and onFailed forward the result, with this task's tag,
 * to the callback given at construction, such as a BaseTaskChain. They drop it with a warning once
 * the task is cancelled or when the callback is null.
 */
package com.calnolor.wheat.component.framework.mvvm.model;

import app.util.Logger;
import lib.app.core.framework.task.model.callback.TaskCallback;

/**
 * 返回结果的任务基类
 */

public abstract class BaseTaskWithResult<T> extends BaseTask {
    public TaskCallback<T> mTaskCallback;

    public BaseTaskWithResult(TaskCallback<T> callback) {
        this.mTaskCallback = callback;
    }

    public void onFinish(T data) {
        // This check stops a cancelled sub-task's late result from advancing a chain.
        if (isCancel()) {
            Logger.warn(getTaskTag(),"onFinish, but task is canceled.");
            return;
        }

        if (mTaskCallback != null) {
            mTaskCallback.onFinish(getTaskTag(), data);
        } else {
            Logger.warn(getTaskTag(),"onFinish and no callback.");
        }
    }

    public void onFailed(String errorCode) {
        if (isCancel()) {
            Logger.warn(getTaskTag(),"onFailed, but task is canceled.");
            return;
        }

        if (mTaskCallback != null) {
            mTaskCallback.onFailed(getTaskTag(), errorCode);
        } else {
            Logger.warn(getTaskTag(),"onFailed and no callback.");
        }

    }
}
