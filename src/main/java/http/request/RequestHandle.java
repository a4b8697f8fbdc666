/*
 * Returned by HttpClient.request and built from the enqueued OkHttp call.
 */
package http.request;

import okhttp3.Call;

/**
 *  网络请求处理
 */

public class RequestHandle {

    public RequestHandle(Call call) {

    }
}
