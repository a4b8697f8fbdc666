/*
 * Seeks the bar's video when the user releases its seek bar, to the last progress the user dragged
 * to.
 */
package app.player.listener;

import android.widget.SeekBar;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

/** 拖拽条更改监听 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final VideoViewWithProgressBar bar;

    public SeekBarChangeListener(VideoViewWithProgressBar videoViewWithProgressBar) {
        bar = videoViewWithProgressBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded, so progress set by code never causes a seek.
        if(fromUser) bar.lastPosition = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int pos = bar.lastPosition;
        // -1 marks that no seek is pending, and it is restored after seeking.
        if(pos >= 0) {
            bar.seekTo(pos);
            bar.lastPosition = -1;
        }
    }
}
