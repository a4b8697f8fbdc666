/*
 * Schedules work either on the main thread through a shared Handler or on one of several static
 * thread pools, and returns a Cancelable for each task. Main-thread and delayed posts pair the
 * Handler with the exact wrapped Runnable in a PostCancelable. Pool submissions and repeating
 * schedules wrap the resulting Future in FutureCancelable. The emergency, normal and background
 * pools build their threads with PriorityThreadFactory. submitWithPriority picks one of them from
 * the Java thread priority and wraps the task in TimedRunnable, which logs long queue waits and
 * sets the Android thread priority before running it.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.calnolor.wheat.ability.thread.LifecycleRunnable;

import app.util.CommonUtil;
import app.util.Logger;

import wheat.lang.text.util.FormatLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolUtil {

    /**
     * Read once at class load; through coreCount it sizes both the normal pool and the scheduled
     * pool.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Bound to the main Looper, so every Runnable posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final int coreCount = cpuCount;

    /**
     * Emergency thread pool
     */
    public static final ThreadPoolExecutor emergencyExecutor
            = new ThreadPoolExecutor(
            2,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new PriorityThreadFactory(Thread.MAX_PRIORITY, null)
    );

    /**
     * Normal thread pool
     */
    public static final ThreadPoolExecutor normalExecutor
            = new ThreadPoolExecutor(
            coreCount,
            coreCount,
            0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new PriorityThreadFactory(Thread.NORM_PRIORITY, null));

    /**
     * Background thread pool
     */
    public static final ThreadPoolExecutor backgroundExecutor
            = new ThreadPoolExecutor(
            2,
            2,
            0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new PriorityThreadFactory(Thread.MIN_PRIORITY, null)
    );

    /**
     * 定时任务线程池
     */
    public static final ScheduledThreadPoolExecutor scheduledExecutor;

    static {
        // Uses the default thread factory rather than PriorityThreadFactory, and its coreCount
        // threads run every task scheduled through scheduleRepeating.
        scheduledExecutor = new ScheduledThreadPoolExecutor(coreCount);
    }

    /**
     * Group thread pools
     */
    public static final Object lock = new Object();
    /**
     * Clamped to the range 2 to 4. With 8 CPUs, min(7, 4) gives 4. With 2 CPUs, min(1, 4) gives 1
     * and max raises it to 2.
     */
    public static final int groupPoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    public static final Map<String, ThreadPoolExecutor> groupExecutors = new HashMap<>();

    /**
     * Adapts a Future to Cancelable. submitWithPriority passes a null future when a task is null
     * or rejected, so cancel only logs and isCanceled reports true.
     */
    public static final class FutureCancelable implements Cancelable {

        public Future<?> future;

        public FutureCancelable(Future<?> future) {
            this.future = future;
        }

        @Override
        public void cancel() {
            if (future == null) {
                Logger.error("ThreadPoolUtil", "future not set, cannot cancel");
                return;
            }
            // Passing true interrupts the worker thread if the task is already running. A task
            // still queued is marked cancelled and never starts, and a repeating schedule stops
            // firing.
            future.cancel(true);
        }

        @Override
        public boolean isCanceled() {
            if (future == null) {
                Logger.error("ThreadPoolUtil", "future not set, same as canceled");
                return true;
            }
            // Reports true only after a cancel succeeded; a task that has already finished reports
            // false.
            return future.isCancelled();
        }
    }

    // Post "Main" Runnable, 返回后续处理
    public static Cancelable postMain(Runnable r) {
        // The returned Cancelable keeps the wrapped object rather than r, because removeCallbacks
        // matches only the exact instance that was posted.
        Runnable runnable = LifecycleRunnable.wrapRunnable(r);
        SafeRunnable.checkNotNull(runnable);
        mainHandler.post(runnable);
        return new PostCancelable(mainHandler, runnable);
    }

    public static Cancelable postDelayed(Runnable r, long delay) {
        Runnable runnable = LifecycleRunnable.wrapRunnable(r);
        SafeRunnable.checkNotNull(runnable);
        // The delay is in milliseconds. A zero or negative delay queues the task to run as soon as
        // the main Looper reaches it.
        mainHandler.postDelayed(runnable, delay);
        return new PostCancelable(mainHandler, runnable);
    }

    public static Cancelable scheduleRepeating(Runnable r, long initDelay, long repeatDelay, TimeUnit unit) {
        Runnable runnable = LifecycleRunnable.wrapRunnable(r);
        SafeRunnable.checkNotNull(runnable);
        // Runs at a fixed rate, so a run that overruns the period delays the next start instead of
        // overlapping it. An exception thrown by any run suppresses all later runs.
        ScheduledFuture<?> future = scheduledExecutor.scheduleAtFixedRate(runnable, initDelay, repeatDelay, unit);
        return new FutureCancelable(future);
    }

    /**
     * Creates named, non-daemon threads for a pool. The name is the prefix plus a per-factory
     * counter, e.g. x-norm-def-1, then x-norm-def-2, for the normal pool.
     */
    public static class PriorityThreadFactory implements ThreadFactory {

        public final AtomicInteger threadCounter = new AtomicInteger(1);
        public final int priority;
        public final String namePrefix;

        public PriorityThreadFactory(int priority, String singleGroup) {
            this.priority = priority;
            // A null group becomes def. A non-empty one is lowercased with Locale.US so that names
            // do not depend on the device locale. An empty string stays empty, giving a prefix
            // such as x-norm--.
            if (singleGroup == null) {
                singleGroup = "def";
            } else if (!TextUtils.isEmpty(singleGroup)) {
                singleGroup = singleGroup.toLowerCase(Locale.US);
            }
            this.namePrefix = FormatLog.newBuilder("x-").append(priorityName(priority)).append("-").append(singleGroup).append("-")
                    .toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadCounter.getAndIncrement());
            // A new Thread inherits the daemon flag of the thread that creates it, so the flag is
            // cleared here to make every pool thread non-daemon.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // Only MIN_PRIORITY is carried over to the thread. A MAX_PRIORITY factory, as in the
            // emergency pool, still yields NORM_PRIORITY threads, and the level appears only in
            // the thread name.
            if (this.priority == Thread.MIN_PRIORITY) {
                t.setPriority(Thread.MIN_PRIORITY);
            } else {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }

        /**
         * Maps the three Java priorities used here to short name tags. Any other value, such as 7,
         * falls back to norm.
         */
        public static String priorityName(int priority) {
            if (priority == Thread.MAX_PRIORITY) {
                return "emrg";
            } else if (priority == Thread.MIN_PRIORITY) {
                return "back";
            }
            return "norm";
        }
    }

    // 任务开销查询
    public static class TimedRunnable implements Runnable {

        public final Runnable inner;
        /**
         * An Android Process priority, not a Java Thread priority. The constructor maps
         * MIN_PRIORITY to THREAD_PRIORITY_BACKGROUND and everything else, including MAX_PRIORITY,
         * to THREAD_PRIORITY_DEFAULT.
         */
        public final int priority;

        /**
         * The queue length seen just before this task was submitted, used only in the slow-wait
         * log. enqueueTime is the matching wall-clock time in milliseconds.
         */
        public int queueSize;
        public long enqueueTime;

        public TimedRunnable(Runnable runnable, int priority, int queueSize, long enqueueTime) {
            Runnable runnable2 = LifecycleRunnable.wrapRunnable(runnable);
            SafeRunnable.checkNotNull(runnable2);
            this.inner = runnable2;
            this.priority = priority == Thread.MIN_PRIORITY ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT;
            this.queueSize = queueSize;
            this.enqueueTime = enqueueTime;
        }

        @Override
        public void run() {
            if (inner != null) {
                // Wait time runs from submission to start. A task enqueued at 10,000 and started
                // at 11,500 waits 1500 ms; that is over 1000, so it is logged with the queue
                // length, the thread name and the thread priority.
                long waitTime = System.currentTimeMillis() - enqueueTime;
                if (waitTime > 1000) {
                    Thread thread = Thread.currentThread();
                    Logger.warn("ThreadPoolUtil", "wait too long in queue, wait time:" + waitTime + ", waitNum:" + queueSize +
                            ", tName:" + thread.getName() + ", tPry:" + thread.getPriority());
                }
                // Set on every run because pool threads are reused; without it, a task would
                // inherit whatever Android priority the previous task on that thread left behind.
                android.os.Process.setThreadPriority(priority);
                inner.run();
            } else {
                Logger.warn("ThreadPoolUtil", "inner runnable is null");
            }
        }
    }

    /**
     * Returns a FutureCancelable in every case. When r is null or the pool rejects the task, its
     * future is null.
     */
    public static Cancelable submitWithPriority(Runnable r, int priority, String confirmGroup) {
        if (r == null) {
            Logger.error("ThreadPoolUtil", FormatLog.newBuilder("submit: Task is null, priority:")
                    .append(PriorityThreadFactory.priorityName(priority)).append(", group:").append((String) null).toString());
            return new FutureCancelable(null);
        }
        ThreadPoolExecutor executor;
        if (!CommonUtil.isEmpty(null)) {
            int t_groupPoolSize = groupPoolSize;
            synchronized (lock) {
                ThreadPoolExecutor groupExecutor = groupExecutors.get(null);
                if (groupExecutor == null) {
                    groupExecutor = new ThreadPoolExecutor(
                            t_groupPoolSize,
                            t_groupPoolSize,
                            30L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(),
                            new PriorityThreadFactory(Thread.NORM_PRIORITY, null)
                    );
                    groupExecutor.allowCoreThreadTimeOut(true);
                    groupExecutors.put(null, groupExecutor);
                }
                executor = groupExecutor;
            }
        } else if (priority == Thread.MAX_PRIORITY) {
            // MAX_PRIORITY goes to the emergency pool, whose SynchronousQueue holds nothing. A
            // task is handed to an idle thread or a new thread is started, and threads beyond the
            // two core ones end after 60 seconds idle.
            executor = emergencyExecutor;
        } else if (priority == Thread.MIN_PRIORITY) {
            // MIN_PRIORITY goes to the two-thread background pool, whose unbounded queue holds any
            // further tasks.
            executor = backgroundExecutor;
        } else {
            // Any other priority uses the normal pool of coreCount threads with an unbounded
            // queue; once all coreCount threads are busy, the next task waits in the queue.
            executor = normalExecutor;
        }
        // Taken before submit, so it counts only the tasks ahead of this one. For the emergency
        // pool's SynchronousQueue it is always 0.
        int queueNum = executor.getQueue().size();
        long now = System.currentTimeMillis();
        TimedRunnable tr = new TimedRunnable(r, priority, queueNum, now);
        try {
            Future<?> future = executor.submit(tr);
            return new FutureCancelable(future);
        } catch (RejectedExecutionException e) {
            Logger.error("ThreadPoolUtil", FormatLog.newBuilder("submit: Task is rejected, priority:")
                    .append(PriorityThreadFactory.priorityName(priority)).append(", group:").append((String) null).toString());
            return new FutureCancelable(null);
        }
    }

    // 以普通优先级提交任务
    public static Cancelable submitNormal(Runnable r) {
        // NORM_PRIORITY matches neither the MAX nor the MIN check, so the task lands in
        // normalExecutor.
        return submitWithPriority(r, Thread.NORM_PRIORITY, null);
    }

}
