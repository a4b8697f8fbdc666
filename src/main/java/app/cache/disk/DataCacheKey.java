/*
 * Glide cache key that names an entry by file path plus a time string. Equality, hashing and the
 * disk-cache digest all use both fields, so the same path with a different time gets its own
 * entry.
 */
package app.cache.disk;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.Objects;

public class DataCacheKey implements Key {

    /**
     * 文件路径
     */
    public String filePath;

    public String time;

    public DataCacheKey(String filePath, String time) {
        this.filePath = filePath;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey key = (DataCacheKey) o;
            // Both fields must be non-null, since equals is called on them directly.
            return filePath.equals(key.filePath) && time.equals(key.time);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, time);
    }

    @Override
    public String toString() {
        return "DataCacheKey{" + "filePath='" + filePath + '\'' + ", time=" + time + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, "/a.mp4" with "1500" digests the bytes of "/a.mp4:1500" in Key.CHARSET.
        messageDigest.update((filePath + ":" + time).getBytes(CHARSET));
    }
}
