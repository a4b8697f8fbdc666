/*
 * Forwards a click to the player view's arrowClickCallback as onClickRight. When no callback has
 * been set, the click does nothing.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

public class RightClickListener implements View.OnClickListener{
    public final VideoViewWithProgressBar videoView;

    public RightClickListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        this.videoView = videoViewWithProgressBar;
    }

    @Override
    public void onClick(View v) {
        if (videoView.arrowClickCallback != null){
            videoView.arrowClickCallback.onClickRight();
        }
    }
}
