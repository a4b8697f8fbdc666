/*
 * Builds the frame extractor for the video at manager.videoPath and runs frame extraction on
 * whatever thread runs this task. It reads the rotation metadata with a MediaMetadataRetriever and
 * hands it to a new VideoExtractor stored in manager.extractor. The manager is made the frame
 * callback before any frame is decoded. The duration, which VideoExtractor holds in milliseconds,
 * is posted to the manager's listeners through ThreadPoolUtil.postMain, and then frames are
 * extracted from time 0.
 */
package editing.videoframe;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import app.task.ThreadPoolUtil;

import com.alipay.sdk.app.PayResultActivity;

import java.util.HashMap;

public class ExtractorSetupTask implements Runnable {

    public final VideoExtractorManager manager;
    public final boolean useHeaders;
    public final Context context;

    public ExtractorSetupTask(VideoExtractorManager manager, boolean useHeaders, Context context) {
        this.manager = manager;
        this.useHeaders = useHeaders;
        this.context = context;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        if (useHeaders) {
            // The map overload of setDataSource is the one that takes request headers; here it
            // gets an empty map.
            retr.setDataSource(manager.videoPath, new HashMap<>());
        } else {
            retr.setDataSource(manager.videoPath);
        }
        String rotationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int rotation = PayResultActivity.Utils.parseInt(rotationStr, 0);
        manager.extractor = new VideoExtractor(context, manager.videoPath, rotation);
        manager.extractor.callback = manager;
        final long duration = manager.extractor.durationUs;
        // A duration of 0 skips the listener post; the value is copied into a final local so the
        // anonymous runnable can read it.
        if (duration != 0) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    for (int pos = 0; pos < PayResultActivity.Utils.size(manager.listeners); pos++) {
                        VideoExtractorManager.PlaybackListener listener = PayResultActivity.Utils.getItem(manager.listeners, pos);
                        if (listener != null) {
                            listener.getDuration(duration);
                        }
                    }
                }
            });
        }

        // extractFrames runs its decode loop on this thread and returns only when that loop ends;
        // the MediaCodec buffer and image calls it uses need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.extractor.extractFrames(0);
        }
    }
}
