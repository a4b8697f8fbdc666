/*
 * Toggles playback of a VideoViewWithProgressBar: a click pauses a playing video and otherwise
 * starts it.
 */
package app.player.listener;

import android.view.View;

import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

/** 播放图标点击监听 */
public class PlayIconClickListener implements View.OnClickListener {

    public final VideoViewWithProgressBar bar;

    public PlayIconClickListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        bar = videoViewWithProgressBar;
    }

    @Override
    public void onClick(View v) {
        Logger.info("VideoViewWithProgressBar", "play/pause icon onClicked");
        // Clicks are ignored while the bar has no video path, as judged by CommonUtil.isEmpty.
        if(!CommonUtil.isEmpty(bar.videoPath)) {
            if (bar.videoView.isPlaying()) {
                bar.pausePlay();
            } else {
                bar.startPlay();
            }
        }
    }
}
