/*
 * Toggles playback when the video surface is tapped: it pauses if the video is playing and starts
 * it otherwise.
 */
package app.player.listener;

import android.view.View;

import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class VideoViewClickListener implements View.OnClickListener{
    public final VideoViewWithProgressBar videoView;

    public VideoViewClickListener(VideoViewWithProgressBar videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        Logger.info("VideoViewWithProgressBar", "video view onClicked");
        // With an empty videoPath there is nothing to play, so the tap is only logged.
        if (!CommonUtil.isEmpty(videoView.videoPath)) {
            if (videoView.videoView.isPlaying()){
                videoView.pausePlay();
            }else {
                videoView.startPlay();
            }
        }
    }
}
