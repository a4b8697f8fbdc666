/*
 * Holds a static check that ThreadPoolUtil applies to each wrapped task; checkNotNull hands back
 * the same Runnable it receives.
 */
package app.task;

/**
 * Runnable基类，提供对传入Runnable的校验
 */
public abstract class SafeRunnable implements Runnable {

    public static Runnable checkNotNull(Runnable runnable) {
        if (runnable instanceof SafeRunnable && (SafeRunnable) runnable == null) {
            throw null;
        }
        return runnable;
    }
}
