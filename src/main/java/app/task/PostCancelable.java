/*
 * Cancels a Runnable posted to an Android Handler by removing its queued callbacks, and records a
 * volatile flag that other threads can read.
 */
package app.task;

import android.os.Handler;

import app.util.Logger;

/**
 * 针对Handler Post 的Runnable任务的Cancelable
 */
public final class PostCancelable implements Cancelable {

    public volatile boolean canceled = false;
    public final Handler handler;
    public final Runnable runnable;

    public PostCancelable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void cancel() {
        if (runnable == null || handler == null) {
            Logger.error("PostCancelable", "runnable or handler not set, cannot cancel");
            return;
        }
        // removeCallbacks drops only queued copies of this exact instance, and a run already in
        // progress continues. A null handler or runnable returns above and leaves the flag false.
        handler.removeCallbacks(runnable);
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
