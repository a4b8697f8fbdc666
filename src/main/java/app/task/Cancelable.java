/*
 * Contract for a handle that can stop pending work and report whether it did so.
 */
package app.task;

/**
 * 可取消的接口。
 */
public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
