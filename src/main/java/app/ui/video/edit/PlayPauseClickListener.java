/*
 * Toggles preview playback on a tap. With a non-empty videoPath, a playing video is paused and any
 * other state goes through owner.startPlay. With an empty path the tap only logs.
 */
package app.ui.video.edit;

import android.view.View;

import cn.mivovia.elephantclip.ui.editing.video.VideoPreviewActivity;

import app.util.CommonUtil;
import app.util.Logger;

public class PlayPauseClickListener implements View.OnClickListener {
    public final VideoPreviewActivity owner;

    public PlayPauseClickListener(VideoPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Logger.info("VideoPreviewActivity", "video view onClicked");
        if (!CommonUtil.isEmpty(owner.videoPath)) {
            if (owner.videoView.isPlaying()) {
                Logger.info("VideoPreviewActivity", "pausePlayVideo");
                // The checks are repeated together with canPause, so a video that cannot pause
                // leaves the player, the icon and the handler untouched.
                if (!CommonUtil.isEmpty(owner.videoPath) && owner.videoView.isPlaying() && owner.videoView.canPause()) {
                    owner.videoView.pause();
                    owner.setPlayIconVisible(false);
                    owner.handler.mainHandler.sendEmptyMessage(2077);
                }
            } else {
                owner.startPlay();
            }
        }
    }
}
