/*
 * When playback ends, marks the preview for restart, moves the progress display to the full
 * duration and shows the play icon again (0 is View.VISIBLE).
 */
package app.ui.video.edit;

import android.media.MediaPlayer;

import cn.mivovia.elephantclip.ui.editing.video.VideoPreviewActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPreviewActivity owner;

    public PlaybackCompletionListener(VideoPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.restart = true;
        owner.updateProgress(owner.videoView.getDuration());
        owner.playIcon.setVisibility(0);
    }
}
