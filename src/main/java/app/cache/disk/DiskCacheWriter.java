/*
 * Glide disk-cache writer that stores one Bitmap as a JPEG at quality 90 in the file Glide
 * supplies, and reports success or failure as a boolean.
 */
package app.cache.disk;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.cache.DiskCache;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写入Bitmap
 */

public class DiskCacheWriter implements DiskCache.Writer {

    /**
     * 需要写入的Bitmap
     */
    public Bitmap bitmap;

    public DiskCacheWriter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // 写入成功则返回true，失败则返回false
    @Override
    public boolean write(File file) {
        FileOutputStream outputStream = null;
        try {
            // 将Bitmap压缩写入到outputStream流中
            outputStream = new FileOutputStream(file);
            // Quality runs from 0 to 100. Any exception from opening the stream or compressing
            // lands in the catch and yields false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            return true;
        } catch (Exception e) {
            // The failure is logged only when Logger.logLevel is 3 or lower, so higher levels
            // silence it.
            if (Logger.logLevel <= 3) {
                Logger.printLog("DateCacheWrite", "Failed to encode Bitmap:" + Logger.describeException(e), 3);
            }
            return false;
        } finally {
            // Closing in finally also covers the case where compress threw after the stream was
            // opened.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }
}
