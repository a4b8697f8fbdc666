/*
 * Forwards a click to the player view's arrowClickCallback as onClickLeft. When no callback has
 * been set, the click does nothing.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class LeftClickListener implements View.OnClickListener {
    public final VideoViewWithProgressBar videoView;

    public LeftClickListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        this.videoView = videoViewWithProgressBar;
    }

    @Override
    public void onClick(View v) {
        if (videoView.arrowClickCallback != null){
            videoView.arrowClickCallback.onClickLeft();
        }
    }
}
