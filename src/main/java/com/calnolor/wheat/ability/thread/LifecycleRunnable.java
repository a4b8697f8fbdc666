/*
 * Lets a runnable handed to an executor be dropped once its lifecycle ends. wrapRunnable replaces
 * a lifecycle-bound LifecycleRunnable with an IdRunnable that carries only its id. When the
 * IdRunnable runs, it looks that id up in the shared static runnables map. InnerLifecycleObserver
 * removes the id on ON_DESTROY, so a wrapper that runs after destroy finds nothing, logs, and does
 * nothing.
 */
package com.calnolor.wheat.ability.thread;

import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class LifecycleRunnable implements Runnable {
    public long id;

    public boolean lifecycleBound;

    static {
        new AtomicLong(0L);
    }

    public static final ConcurrentHashMap<Long, LifecycleRunnable> runnables
            = new ConcurrentHashMap<>();

    public static class IdRunnable implements Runnable {
        public final long id;

        public IdRunnable(long id) {
            this.id = id;
        }

        @Override
        public void run() {
            // The lookup happens at run time, so the wrapper holds no reference to the runnable
            // itself.
            Runnable runnable = runnables.get(id);
            if (runnable != null) {
                runnable.run();
            } else {
                Logger.info("LifecycleRunnable", "runnable is released");
            }
        }
    }

    public static Runnable wrapRunnable(Runnable runnable) {
        if (runnable instanceof LifecycleRunnable) {
            LifecycleRunnable rawRunnable = (LifecycleRunnable) runnable;
            if (rawRunnable.lifecycleBound) {
                return new IdRunnable(rawRunnable.id);
            }
        }
        // Unbound or ordinary runnables are returned unchanged and still run after destroy.
        return runnable;
    }

    public static class InnerLifecycleObserver implements LifecycleObserver {
        public final long id;

        public InnerLifecycleObserver(long id) {
            this.id = id;
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Logger.info("LifecycleRunnable", "remove runnable id:" + id);
            runnables.remove(id);
        }
    }
}
