/*
 * Stand-in for the video cache proxy server of AndroidVideoCache (com.danikula:videocache), which
 * no registry here serves. Written for this project: it caches nothing and hands back the address
 * unchanged, so videos play straight from their URL.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    /**
     * Unlike the library, starts no local server.
     */
    public HttpProxyCacheServer(Context context) {
    }

    /**
     * The address to play for url: here always url itself.
     */
    public String getProxyUrl(String url) {
        return url;
    }
}
