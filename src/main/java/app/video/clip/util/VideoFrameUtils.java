package app.video.clip.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import app.util.Logger;

import java.util.HashMap;

/**
 * Grabs single still frames from a local video file or a video address.
 */
public class VideoFrameUtils {

    public static VideoFrameUtils instance;

    /**
     * Returns the frame nearest to posMs milliseconds, or null when the video cannot be read.
     */
    public Bitmap getFrameAtTime(String path, long posMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A network address needs the header-map form of setDataSource.
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            // getFrameAtTime takes microseconds: 1500 ms becomes 1 500 000 µs. OPTION_CLOSEST
            // takes the nearest frame, not just a key frame.
            return retriever.getFrameAtTime(posMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            Logger.errorWithCause("VideoFrameUtils", "getFrameAtTime failed, path = " + path, e);
            return null;
        } finally {
            try {
                // Released on every path. A release failure is only logged, so a grabbed frame is
                // still returned.
                retriever.release();
            } catch (Exception e) {
                Logger.warn("VideoFrameUtils", "release failed");
            }
        }
    }
}
