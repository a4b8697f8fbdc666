/*
 * Receives frames from a VideoExtractor, writes each bitmap to the disk cache, and records its
 * cache key in frames by time in ms. It then answers lookups for the frame at a given time.
 * Listeners get the first cached frame once per video. Both frames and diskCache must be set
 * before extraction, or nothing is cached. release tears down the extractor and the cached data
 * and resets the first-frame flag for the next video.
 */
package editing.videoframe;

import android.graphics.Bitmap;
import android.util.SparseArray;

import app.cache.disk.DataCacheKey;
import app.cache.disk.DiskCacheWriter;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.util.List;

public class VideoExtractorManager implements VideoExtractor.FrameCallback {

    public static VideoExtractorManager instance = new VideoExtractorManager();

    public VideoExtractor extractor;


    public String videoPath;
    public DiskCache diskCache;

    public boolean firstFrameShown = true;
    /**
     * Cache keys by frame time in ms; SparseArray keeps its keys in ascending order, which the
     * lookups below rely on.
     */
    public SparseArray<DataCacheKey> frames;

    public List<PlaybackListener> listeners;

    @Override
    public void onExtractFinished() {
        if (extractor != null) {
            Logger.info("VideoExtractor", "stop.");
            extractor.running = false;
        }
    }

    @Override
    public void onFrameExtracted(int time, Bitmap bitmap) {
        Logger.debug("VideoExtractorManager", "onBitmap, time:" + time);
        if (bitmap == null) {
            return;
        }
        Logger.debug("VideoExtractorManager", "cacheBitmap, time:" + time);
        // One read of frames, as release() may clear it from another thread meanwhile.
        SparseArray<DataCacheKey> cached = frames;
        if (diskCache != null && cached != null) {
            DiskCacheWriter cacheWriter = new DiskCacheWriter(bitmap);
            DataCacheKey key = new DataCacheKey(videoPath, FormatLog.concat("", time));
            diskCache.put(key, cacheWriter);
            cached.put(time, key);
            // Once the first frame has been handed on, each cached bitmap is recycled right after
            // the put; until then it is kept for the listeners.
            if (!firstFrameShown) {
                bitmap.recycle();
            }
            Logger.debug("VideoExtractorManager", "cacheBitmap end, time:" + time);
        }

        // frames may be null or empty here, so it is checked before the first frame is read.
        if (firstFrameShown && cached != null && cached.size() > 0 && cached.valueAt(0) != null) {
            // The flag is cleared before listeners are notified, so they get the first frame once
            // until release resets it; the key passed is the one with the lowest time.
            firstFrameShown = false;
            for (int pos = 0; pos < PayResultActivity.Utils.size(listeners); pos++) {
                PlaybackListener listener = PayResultActivity.Utils.getItem(listeners, pos);
                if (listener != null) {
                    listener.onFirstFrame(bitmap, cached.valueAt(0));
                }
            }
        }
    }

    /**
     * 获取某一帧的图
     *
     * @param time 以毫秒为单位
     * @return 该帧图的缓存key
     */
    public DataCacheKey frameAt(long time) {
        if (frames == null || frames.size() <= 0) {
            return null;
        }
        DataCacheKey bean = null;
        // An exact key wins. Otherwise the scan from the highest key down returns the latest frame
        // at or before time, or the earliest frame when every key is later. With keys 0, 1000 and
        // 2000, time 1500 gives the 1000 frame and time -5 gives the 0 frame.
        if (frames.indexOfKey((int) time) < 0) {
            //没有就找到它的前一帧
            bean = frames.get(frames.keyAt(0));
            for (int i = frames.size() - 1; i >= 0; i--) {
                if (frames.keyAt(i) <= time) {
                    bean = frames.get(frames.keyAt(i));
                    Logger.info("VideoExtractorManager", "getBitmap zhangsan time = " + time);
                    break;
                }
            }
        } else {
            Logger.info("VideoExtractorManager", "getBitmap time = " + time);
            bean = frames.get((int) time);
        }
        return bean;
    }

    /**
     * 获取某一秒附近（相差不到1秒）的帧图
     *
     * @param time 以秒为单位
     * @return 该帧图的缓存key，没有则为null
     */
    public DataCacheKey frameAtSecond(int time) {
        if (frames == null || frames.size() <= 0) {
            return null;
        }
        DataCacheKey bean = null;
        time = time * 1000;
        if (frames.indexOfKey(time) < 0) {
            // Scanning from the highest key down returns the latest frame within 1000 ms, not the
            // nearest. With keys 1500 and 2600 and time 2 (2000 ms), it returns 2600, which is 600
            // ms off, though 1500 is only 500 ms off.
            for (int i = frames.size() - 1; i >= 0; i--) {
                int disTime = Math.abs(frames.keyAt(i) - time);
                if (disTime < 1000) {
                    FormatLog.log("getBitmap zhangsan time = ", time, "VideoExtractorManager");
                    bean = frames.get(frames.keyAt(i));
                    break;
                }
            }
        } else {
            FormatLog.log("getBitmap time = ", time, "VideoExtractorManager");
            bean = frames.get(time);
        }
        return bean;
    }

    /**
     * Nulling frames makes frameAt and frameAtSecond return null until frames is set again.
     */
    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (diskCache != null) {
            diskCache.clear();
        }
        if (frames != null) {
            frames.clear();
            frames = null;
        }
        firstFrameShown = true;
        videoPath = null;
        // listeners is cleared, not nulled, when it was set.
        if (listeners != null) {
            listeners.clear();
        }
    }

    public interface PlaybackListener {
        void onFirstFrame(Bitmap bitmap, DataCacheKey key);

        void getDuration(long duration);
    }

}
