/*
 * Keeps the keyed file cache within an age limit: files last modified more than maxAgeMillis ago
 * are deleted in one sweep when the cache is built, and one at a time when getFile looks them up.
 */
package app.cache.disk2;

import java.io.File;

import app.cache.disk.base.BaseFileCache;
import app.cache.disk.base.CacheKeyPolicy;
import app.util.Logger;

/**
 * 本地的Age缓存类
 */

public class AgeLimitedCache extends BaseFileCache {

    public final long maxAgeMillis;

    public AgeLimitedCache(File directory, CacheKeyPolicy keyPolicy, long maxAgeMillis) {
        super(directory, keyPolicy);
        this.maxAgeMillis = maxAgeMillis;
        File[] files =directory.listFiles();
        // listFiles is null when the directory does not exist yet, so the sweep is skipped.
        if (files != null) {
            for (File file : files) {
                long lastModifyTime = file.lastModified();
                if ((System.currentTimeMillis() - lastModifyTime) > this.maxAgeMillis) {
                    if (!file.delete()) {
                        Logger.error("HttpCache", "LimitedAgeCache,get file delete fail");
                    }
                }
            }
        }
    }

    @Override
    public File getFile(String key) {
        File file = super.getFile(key);
        if (file.exists()) {
            long lastModifyTime = file.lastModified();
            if ((System.currentTimeMillis() - lastModifyTime) > maxAgeMillis) {
                if (!file.delete()) {
                    Logger.error("HttpCache", "LimitedAgeCache,get file delete fail");
                }
            }
        }
        // The File is returned even after the stale copy was deleted, so callers must test
        // exists() again.
        return file;
    }
}
