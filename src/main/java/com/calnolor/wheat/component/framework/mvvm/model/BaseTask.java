/*
 * Gives a task two entry points. start clears the cancel flag and runs onStart on the caller's
 * thread. startAsync clears the flag and submits the task to the pool, where run calls onStart
 * only if no cancel arrived first, and logs any Throwable instead of rethrowing it.
 */
package com.calnolor.wheat.component.framework.mvvm.model;

import app.util.Logger;
import app.task.ThreadPoolUtil;

/**
 * 所有任务的基类
 */

public abstract class BaseTask implements Runnable, IBaseTask {
    /**
     * Volatile, so a cancel made on one thread is seen by the pool thread; onStart must poll
     * isCancel itself to stop work already under way.
     */
    public volatile boolean bCancel;

    @Override
    public void cancel() {
        Logger.info(getTaskTag(), "cancel task");
        bCancel = true;
        onCancel();
    }

    public abstract String getTaskTag();

    public void onCancel() {
    }

    public boolean isCancel() {
        return bCancel;
    }

    public void startAsync() {
        bCancel = false;
        ThreadPoolUtil.submitNormal(this);
    }

    @Override
    public void run() {
        Logger.info(getTaskTag(), "start task async");
        try {
            if (!bCancel) {
                onStart();
            }
        } catch (Throwable e) {
            Logger.errorWithCause(getTaskTag(), "task exception:", e);
        }
    }

    @Override
    public void start() {
        Logger.info(getTaskTag(), "start task");
        bCancel = false;
        onStart();
    }

    /**
     * 执行任务
     */
    public abstract void onStart();
}
