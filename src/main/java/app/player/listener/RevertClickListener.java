/*
 * Passes a click to the bar's arrow callback as onClickRevertToLast; the callback is read at each
 * click, so a click with no callback set is dropped.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

/** 恢复点击监听 */
public class RevertClickListener implements View.OnClickListener {

    public final VideoViewWithProgressBar bar;

    public RevertClickListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        bar = videoViewWithProgressBar;
    }

    @Override
    public void onClick(View v) {
        VideoViewWithProgressBar.ArrowClickCallback callback = bar.arrowClickCallback;
        if(callback != null) callback.onClickRevertToLast();
    }
}
