/*
 * Builds a VideoExtractor for the video path with the owning VideoEditOperationView's context,
 * stores it on that view and makes the view its callback before calling extractFrames(0L); below
 * API 21 the extractor is created but never started.
 */
package app.player.listener;

import android.os.Build;

import cn.mivovia.elephantclip.ui.view.VideoEditOperationView;

import editing.videoframe.VideoExtractor;

/** 帧提取运行 */
public class FrameExtractRunnable implements Runnable {

    public final VideoEditOperationView view;

    public final String text;

    public FrameExtractRunnable(VideoEditOperationView videoEditOperationView, String videoPath) {
        this.view = videoEditOperationView;
        this.text = videoPath;
    }

    @Override
    public void run() {
        final VideoEditOperationView view = this.view;
        view.videoExtractor = new VideoExtractor(view.getContext(), text, 0);
        VideoExtractor extractor = view.videoExtractor;
        extractor.callback = view;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            extractor.extractFrames(0L);
        }
    }
}
