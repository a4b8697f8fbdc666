/*
 * Maps a cache key to a file in one directory: getFile names the file with
 * PayResultActivity.Utils.md5 of the key, so equal keys give the same path.
 */
package app.cache.disk.base;

import com.alipay.sdk.app.PayResultActivity;

import java.io.File;

/**
 * 基于文件的缓存处理
 * 基础的缓存处理
 */
public abstract class BaseFileCache {
    public File directory;
    public CacheKeyPolicy keyPolicy;

    public BaseFileCache(File directory, CacheKeyPolicy keyPolicy) {
        this.directory = directory;
        this.keyPolicy = keyPolicy;
    }

    public File getFile(String key) {
        String fileName = PayResultActivity.Utils.md5(key);
        File f = new File(directory, fileName);
        return f;
    }


}
