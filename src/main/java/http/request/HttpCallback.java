package http.request;

/**
 * onSuccess receives either the converted respCls object or the raw body String.
 */
public interface HttpCallback<T> {
    void onSuccess(T t);

    /**
     * @param code 失败类型，0：请求失败，1：响应处理异常
     * @param message
     */
    void onFailed(int code, String message);
}
