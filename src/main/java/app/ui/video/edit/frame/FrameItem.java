/*
 * Holds the cache key that FrameAdapter resolves to a frame image file.
 */
package app.ui.video.edit.frame;

import app.cache.disk.DataCacheKey;

public class FrameItem {
    public DataCacheKey frame;
}
