package cn.mivovia.elephantclip.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * @ClassName HttpFactory
 * @Description 全局共享的OkHttpClient
 *
 * DEFAULT_HTTP_CLIENT serves the direct OkHttp calls (chunk and picture upload, file download)
 * and, put into HttpClient by AppInitializer, the event requests as well.
 */
public class HttpFactory {

    public static final String TAG = "HttpFactory";

    /**
     * One client for all callers, so connections and threads are pooled once. logResponse is
     * false, so bodies, including file downloads, are never read for logging.
     */
    public static final OkHttpClient DEFAULT_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new LoggerInterceptor(TAG, false))
            .build();
}
