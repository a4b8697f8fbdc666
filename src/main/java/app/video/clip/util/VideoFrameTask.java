package app.video.clip.util;

import android.graphics.Bitmap;
import android.view.View;

import app.ui.video.edit.ColorViewSetupTask;
import app.ui.video.edit.ProgressDismissTask;

import cn.mivovia.elephantclip.ui.editing.video.VideoEditOldActivity;

/**
 * Background thread for the colour pick: grabs the frame at posMs, scaled to the player
 * container, into the activity's bitmapGetColor, then shows the picker on the main thread, or
 * ends the pick there when no frame could be read.
 */
public class VideoFrameTask extends Thread {

    public final VideoFrameUtils frameUtils;
    public final String path;
    public final long posMs;
    public final VideoEditOldActivity.GetColorTask callback;

    public VideoFrameTask(VideoFrameUtils frameUtils, String path, long posMs,
                          VideoEditOldActivity.GetColorTask callback) {
        this.frameUtils = frameUtils;
        this.path = path;
        this.posMs = posMs;
        this.callback = callback;
    }

    @Override
    public void run() {
        VideoEditOldActivity activity = callback.activity;
        // Runs on this background thread, since reading a frame may block on decoding or the
        // network.
        Bitmap frame = frameUtils.getFrameAtTime(path, posMs);
        if (frame == null) {
            // No frame: the progress is dismissed on the UI thread and bitmapGetColor keeps its
            // earlier value.
            activity.runOnUiThread(new ProgressDismissTask(callback));
            return;
        }
        // The picker reports positions in the container's pixels, so the frame is scaled to the
        // container for getPixel to read the colour under it.
        View container = activity.videoPlayer.getPlayerContainer();
        // Before layout the container is 0×0, and createScaledBitmap rejects a zero size, so the
        // unscaled frame is used then.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            frame = Bitmap.createScaledBitmap(frame, container.getWidth(), container.getHeight(), true);
        }
        // Set before posting, so the setup task reads the new frame on the UI thread.
        activity.bitmapGetColor = frame;
        activity.runOnUiThread(new ColorViewSetupTask(callback));
    }
}
