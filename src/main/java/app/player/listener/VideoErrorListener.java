/*
 * Handles MediaPlayer errors by logging them and passing them on to the view's playStateListener,
 * if one is set.
 */
package app.player.listener;

import android.media.MediaPlayer;

import app.util.Logger;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class VideoErrorListener implements MediaPlayer.OnErrorListener{
    public final VideoViewWithProgressBar videoView;

    public VideoErrorListener(VideoViewWithProgressBar videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Logger.info("VideoViewWithProgressBar", "onError: vod play error.");
        if (videoView.playStateListener != null){
            videoView.playStateListener.onError();
        }
        // Returning true tells MediaPlayer the error is handled, so it does not also call the
        // completion listener.
        return true;
    }
}
