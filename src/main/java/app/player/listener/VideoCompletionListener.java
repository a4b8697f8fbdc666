/*
 * When playback finishes, this flags the player view with needRestart and moves its shown current
 * time to the full duration. It then switches the play icon to its not-playing state.
 */
package app.player.listener;

import android.media.MediaPlayer;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoViewWithProgressBar videoView;

    public VideoCompletionListener(VideoViewWithProgressBar videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.needRestart = true;
        videoView.setCurrentTime(videoView.videoView.getDuration());
        VideoViewWithProgressBar.updatePlayingIcon(videoView, false);
    }
}
