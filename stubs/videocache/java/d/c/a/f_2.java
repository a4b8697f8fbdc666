/*
 * Stand-in for the video cache proxy server (obfuscated d.c.a.f_2, an HttpProxyCacheServer-like
 * class of a library that no registry serves). Written for this project: it caches nothing and
 * hands back the address unchanged, so videos play straight from their URL.
 */
package d.c.a;

import android.content.Context;

public class f_2 {

    public f_2(Context context) {
    }

    /**
     * The address to play for url: here always url itself.
     */
    public String c(String url) {
        return url;
    }
}
