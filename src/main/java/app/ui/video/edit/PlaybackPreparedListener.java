/*
 * Once the video is prepared, keeps its MediaPlayer on the activity for precise seeking later. It
 * also uses the duration, in milliseconds, as both totalTime and the progress bar's maximum.
 */
package app.ui.video.edit;

import android.media.MediaPlayer;

import cn.mivovia.elephantclip.ui.editing.video.VideoPreviewActivity;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoPreviewActivity owner;

    public PlaybackPreparedListener(VideoPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        owner.mediaPlayer = mediaPlayer;
        owner.totalTime = owner.videoView.getDuration();
        owner.progressBar.setMax(owner.totalTime);
    }
}
