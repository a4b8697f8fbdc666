/*
 * Runs once the MediaPlayer is prepared. It stores the player on the view, shows the total
 * duration and tells the playStateListener that preparation is done. Then it installs an info
 * listener that reacts to later rendering and buffering events.
 */
package app.player.listener;

import android.media.MediaPlayer;
import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoViewWithProgressBar videoView;

    public VideoPreparedListener(VideoViewWithProgressBar videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.mediaPlayer = mp;
        videoView.setTotalTime(videoView.videoView.getDuration());
        if (videoView.playStateListener != null){
            videoView.playStateListener.onPrepareFinished();
        }
        // The info listener is attached only here, so info events sent before preparation
        // completes never reach it.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                // The cover image stays up until the first video frame is rendered, then it is
                // hidden.
                if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (videoView.coverImage != null) {
                        videoView.coverImage.setVisibility(View.GONE);
                    }
                }
                if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START && videoView.playStateListener != null){
                    videoView.playStateListener.onBufferingStart();
                }
                if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END && videoView.playStateListener != null){
                    videoView.playStateListener.onBufferingEnd();
                }
                // Returning true marks every info event as handled, including the kinds not
                // checked above.
                return true;
            }
        });
    }
}
