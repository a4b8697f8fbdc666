/*
 * Builds cache keys for HTTP events by joining the event's JSON serialization with its service
 * URL; a null event gives a null key.
 */
package app.cache.disk2;

import com.alibaba.fastjson.JSON;

import http.request.HttpEvent;

import java.util.HashMap;

public final class CacheKeyBuilder  {

    public CacheKeyBuilder() {
        new HashMap<>();
    }

    public String toCacheKey(HttpEvent request) {

        String key = null;
        if (request != null) {
            key = JSON.toJSONString(request) + request.getServiceUrl();
        }
        return key;
    }

    // 单例模式
    public static final CacheKeyBuilder instance = new CacheKeyBuilder();
}
