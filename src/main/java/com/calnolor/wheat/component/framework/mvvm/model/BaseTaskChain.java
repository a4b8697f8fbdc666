/*
 * Runs registered sub-tasks one after another and acts as their shared callback. onStart moves the
 * head of the waiting queue to the executed queue and starts it synchronously. Each onFinish
 * reports its result through onSubTaskFinish and starts the next task, and an empty waiting queue
 * ends in onAllTaskFinish. A failure cancels the chain, which cancels and empties both queues,
 * before onSubTaskFailed is called.
 */
package com.calnolor.wheat.component.framework.mvvm.model;

import app.util.Logger;
import lib.app.core.framework.task.model.callback.TaskCallback;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 任务总入口,串行执行多个任务
 */

public abstract class BaseTaskChain<T> extends BaseTask implements TaskCallback<T> {
    public Queue<BaseTaskWithResult<T>> mWaitingTaskList = new ArrayDeque<>();
    public Queue<BaseTaskWithResult<T>> mExecutedTaskList = new ArrayDeque<>();

    public BaseTaskChain() {
        // This runs from the base constructor, so subclass field initializers have not run yet;
        // the two queues are already set because this class's initializers run before this body.
        onRegisterChainTask(this);
    }

    @Override
    public void onFailed(String taskTag, String errorCode) {
        Logger.info(getTaskTag(),"onFailed, sub task is " + taskTag +", errorCode is " + errorCode);
        // Cancelling first makes any later onFinish from another task return early. For example,
        // with A, B and C registered, if B fails, C is cancelled from the waiting queue and A and
        // B from the executed queue before onSubTaskFailed("B", code) runs.
        cancel();
        onSubTaskFailed(taskTag, errorCode);
    }

    @Override
    public void onFinish(String taskTag, T data) {
        Logger.info(getTaskTag(),"onFinish, sub task is " + taskTag);
        if (isCancel()) {
            Logger.warn(getTaskTag(), "chain task is canceled.");
            return;
        }
        onSubTaskFinish(taskTag, data);
        // If a sub-task reports finishing inside its own start, this call nests on the same stack,
        // one level per task.
        startNextTask();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        Logger.info(getTaskTag(),"onCancel, cancel all waiting tasks, size is " + mWaitingTaskList.size());
        while (!mWaitingTaskList.isEmpty()) {
            BaseTask task = mWaitingTaskList.poll();
            if (task == null) {
                break;
            }
            task.cancel();
        }

        Logger.info(getTaskTag(),"onCancel, cancel all executed tasks, size is " + mExecutedTaskList.size());
        while (!mExecutedTaskList.isEmpty()) {
            BaseTask task = mExecutedTaskList.poll();
            if (task == null) {
                break;
            }
            task.cancel();
        }
    }

    /**
     * 在该函数里注册需要执行的子任务
     */
    public abstract void onRegisterChainTask(TaskCallback<T> callback);

    public void registerTask(BaseTaskWithResult task) {
        boolean offer = mWaitingTaskList.offer(task);
        Logger.debug("BaseTaskChain", "registerTask offer: " + offer);
    }

    public abstract void onSubTaskFinish(String taskTag, T data);

    public abstract void onSubTaskFailed(String taskTag, String errorCode);

    public abstract void onAllTaskFinish(String taskTag);

    @Override
    public void onStart() {
        startNextTask();
    }

    private void startNextTask() {
        if (mWaitingTaskList.isEmpty()) {
            Logger.info(getTaskTag(),"startNextTask, all task is finish.");
            onAllTaskFinish(getTaskTag());
            return;
        }

        BaseTaskWithResult<T> task = mWaitingTaskList.poll();
        if (task == null) {
            Logger.info(getTaskTag(),"startNextTask, all task is finish.");
            onAllTaskFinish(getTaskTag());
            return;
        }

        boolean offer = mExecutedTaskList.offer(task);
        Logger.info(getTaskTag(),"startNextTask, sub task is " + task.getTaskTag() + ",offer: " + offer);
        task.start();
    }
}
