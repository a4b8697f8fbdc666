/*
 * Holds the single disk cache for request data: an AgeLimitedCache in a reqdata folder under the
 * app's files directory, or under an empty prefix when no context or files directory is available.
 */
package app.cache.disk2;

import android.content.Context;

import app.cache.disk.base.BaseFileCache;
import app.cache.disk.base.CacheKeyPolicy;
import app.util.ContextHolder;
import wheat.lang.text.util.FormatLog;

import java.io.File;

public final class CacheManager {
    //缓存管理单例
    public static final CacheManager INSTANCE = new CacheManager();
    //本地文件缓存
    public BaseFileCache mStore;

    public CacheManager() {
        Context context;
        File cacheDir = new File(FormatLog.append(new StringBuilder()
                .append((context = ContextHolder.appContext) != null && context.getFilesDir() != null
                        ? ContextHolder.appContext.getFilesDir().getPath() : ""),
                File.separator, "reqdata"));
        // 这里我们采取本地缓存一周的策略
        mStore =  new AgeLimitedCache(cacheDir, new CacheKeyPolicy(),  7 * 24 * 60 * 60 * 1000L);

    }
}
