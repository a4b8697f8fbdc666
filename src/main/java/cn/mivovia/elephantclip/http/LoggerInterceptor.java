package cn.mivovia.elephantclip.http;

import java.io.IOException;

import app.util.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @ClassName LoggerInterceptor
 * @Description 网络请求日志拦截器
 *
 * Logs each request line and the response status through Logger under the given tag. With
 * logResponse set, the start of the response body is logged too; the body is peeked, so the
 * caller still reads it whole.
 */
public class LoggerInterceptor implements Interceptor {

    /**
     * At most this many bytes of a response body are logged.
     */
    public static final long MAX_LOG_BODY = 4096;

    public final String tag;
    public final boolean logResponse;

    public LoggerInterceptor(String tag, boolean logResponse) {
        this.tag = tag;
        this.logResponse = logResponse;
    }

    /**
     * An IOException is logged and rethrown unchanged, so callers still see the failure.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(tag, "request " + request.method() + " " + request.url());
        long start = System.currentTimeMillis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.error(tag, "request failed " + request.url() + ", " + e.getMessage());
            throw e;
        }
        // Covers the rest of the chain up to the response headers, not the reading of the body.
        long cost = System.currentTimeMillis() - start;
        Logger.debug(tag, "response " + response.code() + " " + request.url() + " (" + cost + "ms)");
        if (logResponse) {
            // peekBody copies at most MAX_LOG_BODY (4096) bytes into memory and leaves the real
            // body unread. Longer bodies are logged cut off.
            ResponseBody body = response.peekBody(MAX_LOG_BODY);
            Logger.debug(tag, "response body = " + body.string());
        }
        return response;
    }
}
