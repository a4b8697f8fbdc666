package net.melvovel.callback;

/**
 * 在这里定义请求的结果回调
 *
 * @param <T> 结果数据类型
 */
public interface ResultCallback<T> {
    /**
     * 发送后的结果
     * @param key 调用的Key
     * @param result 调用的关键结果数据
     */
    void onFinish(String key, T result);

    /**
     * 发送失败
     * @param key 调用的Key
     * @param result 错误信息
     */
    void onFailed(String key, String result);
}
