package lib.app.core.framework.task.model.callback;

/**
 * Result of one task in a chain, reported with the task's tag.
 */
public interface TaskCallback<T> {

    /**
     * taskTag tells which task in the chain reported.
     */
    void onFinish(String taskTag, T data);

    /**
     * Failure carries only a text error code and no data.
     */
    void onFailed(String taskTag, String errorCode);
}
