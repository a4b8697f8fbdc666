/*
 * Passes a click to the bar's arrow callback as onClickRedoToInit, and does nothing when no
 * callback is set; the callback is read at click time.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

/** 重做点击监听 */
public class RedoClickListener implements View.OnClickListener {

    public final VideoViewWithProgressBar bar;

    public RedoClickListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        bar = videoViewWithProgressBar;
    }

    @Override
    public void onClick(View v) {
        VideoViewWithProgressBar.ArrowClickCallback callback = bar.arrowClickCallback;
        if(callback != null) callback.onClickRedoToInit();
    }
}
