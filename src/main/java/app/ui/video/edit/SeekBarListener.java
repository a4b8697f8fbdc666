/*
 * Turns seek bar drags into video seeks. Progress changes made by the user are only remembered in
 * pendingSeek, and the seek is applied once, when the touch ends.
 */
package app.ui.video.edit;

import android.media.MediaPlayer;
import android.os.Build;
import android.widget.SeekBar;

import cn.mivovia.elephantclip.ui.editing.video.VideoPreviewActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPreviewActivity owner;

    public SeekBarListener(VideoPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are ignored, so only a drag sets a seek target.
        if (fromUser) {
            owner.pendingSeek = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int pos = owner.pendingSeek;
        if (pos >= 0) {
            owner.restart = false;
            owner.updateProgress(pos);
            // With a prepared MediaPlayer on API 26 or later, SEEK_CLOSEST lands on the nearest
            // frame rather than a sync frame. Otherwise VideoView.seekTo is used.
            if (owner.mediaPlayer != null && Build.VERSION.SDK_INT >= 26) {
                owner.mediaPlayer.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
            } else {
                owner.videoView.seekTo(pos);
            }
            // Resetting to -1 makes a later touch without movement seek nowhere. For example, drag
            // to 12000, release, seek to 12000, then the value is back to -1.
            owner.pendingSeek = -1;
        }
    }
}
